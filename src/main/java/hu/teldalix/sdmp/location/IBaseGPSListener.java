/*
 * Combines the platform's location callbacks and GPS status callbacks into one interface, so a
 * single object can be registered for both kinds of event and must handle all five callbacks.
 */
package hu.teldalix.sdmp.location;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface IBaseGPSListener extends LocationListener, GpsStatus.Listener {

    // ----- LocationListener -----
    @Override
    void onLocationChanged(Location location);

    @Override
    void onProviderDisabled(String provider);

    @Override
    void onProviderEnabled(String provider);

    @Override
    void onStatusChanged(String provider, int status, Bundle extras);

    // ----- GpsStatus.Listener -----
    @Override
    void onGpsStatusChanged(int event);

}
