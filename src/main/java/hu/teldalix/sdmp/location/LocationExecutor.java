/*
 * Describes the host that LocationHandler relies on: a base context, system services, and a
 * receiver for location updates.
 */
package hu.teldalix.sdmp.location;

import android.content.Context;
import android.location.Location;

public interface LocationExecutor {

	Context getBaseContext();

	void onLocationChanged(Location location);

	Object getSystemService(String name);

}
