/*
 * Checks a fixed list of runtime permissions and, when any is missing, shows a dialog whose only
 * button requests the whole list. afterPermissionsGranted is called directly only when every
 * listed permission is already held. The result of a request reaches the activity through the
 * platform's permission result callback, tagged with READ_EXTERNAL_STORAGE_RESULT.
 */
package hu.teldalix.sdmp.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import hu.teldalix.sdmp.BaseActivity;
import hu.teldalix.sdmp.R;

public class PermissionManager {

	/**
	 * Used as the request code for the whole permission list, so the activity can recognize the
	 * answer in its result callback.
	 */
	public static final int READ_EXTERNAL_STORAGE_RESULT = 1000;
	
    /**
     * All of these must be granted before afterPermissionsGranted runs, and the whole list is
     * requested at once. Only permissions that an ordinary app can be granted belong here.
     */
    private static final String[] permissions = new String[] {
		Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.ACCESS_FINE_LOCATION,
        "com.android.vending.BILLING"
    };

	Context context;
    
    public PermissionManager(Context context) {
    	this.context = context;
    }
    
    /**
     * Checks against the context given at construction, not the activity passed to
     * requestPermissions.
     */
    public boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    public void requestPermissions(final BaseActivity activity) {
        boolean hasPermissions = true;
        // Stops at the first missing permission, since one missing entry is enough to show the
        // dialog.
        for(String permission : permissions) {
            if(!hasPermission(permission)) {
            	hasPermissions = false;
            	break;
            }
        }
        if(!hasPermissions) {
            // Both branches show the same dialog, so the rationale appears whenever any listed
            // permission is missing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            	
            	showPermissionRationale(activity);
            	
            } else {
            	showPermissionRationale(activity);
            }
        }else {
        	activity.afterPermissionsGranted();
        }
    }
    
    /**
     * The dialog cannot be dismissed and offers only a positive button, so the user's only way
     * forward is the system permission request.
     */
    private void showPermissionRationale(final BaseActivity activity) {
        new AlertDialog.Builder(activity)
        	.setCancelable(false)
          	.setTitle(activity.getStringResource(R.string.title_request_perm))
          	.setMessage(activity.getStringResource(R.string.messages_request_perm))
          	.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Requests every listed permission, including those already granted.
					ActivityCompat.requestPermissions(activity, permissions, READ_EXTERNAL_STORAGE_RESULT);
				}
			})
			.show();
    }
}
