/*
 * Tracks the device position for an executor and can turn the latest fix into a readable address.
 * The constructor asks the location service for the best enabled fine-accuracy provider, registers
 * itself for updates, and then calls the executor with null. Each later non-null fix is passed on
 * to the executor and stored as a LocationDescriptor without an address. getGeocoded reverse
 * geocodes that stored fix on demand and caches the result on it, and release unregisters the
 * listener.
 */
package hu.teldalix.sdmp.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import hu.teldalix.sdmp.util.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHandler implements IBaseGPSListener {

	private LocationExecutor executor;
	/**
	 * Replaced on every non-null fix by a new descriptor whose address is null, so getGeocoded
	 * looks the address up again after each update.
	 */
	private LocationDescriptor lastKnownLocation;
	
	public LocationHandler(LocationExecutor executor) {
		this.executor = executor;
		// Any exception in this block is swallowed; if it comes before requestLocationUpdates, the
		// handler gets no updates and the executor is not called with null.
		try {
			LocationManager locationManager = (LocationManager) executor.getSystemService(Context.LOCATION_SERVICE);
			
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String bestProvider = locationManager .getBestProvider(criteria, true);

			// Updates come at most every 30 s and only after moving at least 100 m. If
			// no enabled fine provider exists, GPS is requested directly.
			locationManager .requestLocationUpdates((bestProvider!=null)?bestProvider:LocationManager.GPS_PROVIDER,Constants.MIN_TIME_BW_UPDATES,Constants.MIN_DISTANCE_CHANGE_FOR_UPDATES,this);
			
			// Sent right after registering, before any real fix, so the executor must accept a
			// null location.
			executor.onLocationChanged(null);
			
		} catch (Exception excp) {

		}
	}
	
	/**
	 * Unregisters this listener from the location service; exceptions are swallowed, so this
	 * method does not throw.
	 */
	public void release() {
		try {
			LocationManager locationManager = (LocationManager) executor.getSystemService(Context.LOCATION_SERVICE);

			locationManager .removeUpdates(this);
			
		} catch (Exception excp) {

		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored, leaving both the executor and the stored location unchanged;
		// otherwise the executor is told first and the fix is stored afterwards.
		if(location != null) {
			executor.onLocationChanged(location);
			// Longitude comes first in the descriptor's constructor, while the geocoder call below
			// takes latitude first.
			this.lastKnownLocation = new LocationDescriptor(location.getLongitude(), location.getLatitude(), null);
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onGpsStatusChanged(int event) {

	}

	/**
	 * Returns null until the first fix arrives. The lookup runs on the calling thread and may
	 * block while the geocoder answers. Because an address string is stored even when the lookup
	 * fails or finds nothing, each stored fix is looked up at most once.
	 */
	public LocationDescriptor getGeocoded() {
		if (lastKnownLocation != null && lastKnownLocation.getAddress() == null) {
			StringBuilder builder = new StringBuilder();
			Geocoder geocoder = new Geocoder(executor.getBaseContext(), Locale.getDefault());
			try {
				List<Address> addresses = geocoder.getFromLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 1);
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					// The text is the locality followed by every address line from index 0 up to
					// getMaxAddressLineIndex inclusive, each followed by a space; a max index of
					// -1 adds no lines.
					builder.append(address.getLocality()).append(" ");
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
						builder.append(address.getAddressLine(i)).append(" ");
				}
			} catch (IOException e) {
				// After a failed lookup, the empty builder's text is still stored as the address.
				e.printStackTrace();
			}
			lastKnownLocation.setAddress(builder.toString());
		}
		return lastKnownLocation;
	}
	
}
