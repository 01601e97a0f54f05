/*
 * Process-wide Application that, on startup, creates the permission manager and picks the app
 * language from the device country. It then fills localized names for the Command and Profile
 * constants, loads the speed interval bounds from Settings, starts the Facebook SDK and creates
 * the analytics tracker. Activities use it to reach the shared PermissionManager, the language,
 * the tracker and the playlistsSynchronized flag, which SettingsActivity clears when playlist
 * sources change.
 */
package hu.teldalix.sdmp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import hu.teldalix.sdmp.command.Command;
import hu.teldalix.sdmp.location.IntervalValue;
import hu.teldalix.sdmp.permission.PermissionManager;
import hu.teldalix.sdmp.util.AnalyticsExceptionParser;
import hu.teldalix.sdmp.util.Constants;
import hu.teldalix.sdmp.util.Lang;
import hu.teldalix.sdmp.util.Profile;
import hu.teldalix.sdmp.util.Settings;

public class VcmpApplication extends Application {	
	
	private PermissionManager permissionManager;

	private Lang lang;
	
	/**
	 * Starts true and changes only through setPlaylistsSynchronized.
	 */
	private boolean playlistsSynchronized = true;
	
	private Tracker mTracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		permissionManager = new PermissionManager(this);
		
		// A device country equal to COUNTRY_HU selects HUN, and every other country selects ENG.
		// This value comes from the locale, not from the language stored in Settings.
		if(getResources().getConfiguration().locale.getCountry().equals(Constants.COUNTRY_HU)) {
			lang = Lang.HUN;
		}
		else {
			lang = Lang.ENG;
		}
		
		setupEnums(); 
			      
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		
		// Called here for its side effects: the tracker is created and the crash reporter
		// installed early in process startup.
		getDefaultTracker();
		
	}
	
	public Lang getLanguage() {
		return lang;
	}
	
	public boolean isPlaylistsSynchronized() {
		return playlistsSynchronized;
	}

	public void setPlaylistsSynchronized(boolean playlistsSynchronized) {
		this.playlistsSynchronized = playlistsSynchronized;
	}

	@SuppressWarnings("unused")
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		try {
	      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	      ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
	      return ai.enabled;
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
		return false;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("On LOw memory called");
	}
	
	/**
	 * Synchronized so concurrent first calls build only one tracker; later calls return the same
	 * instance.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (mTracker == null) {
	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      mTracker = analytics.newTracker(R.xml.global_tracker);
	      mTracker.enableAdvertisingIdCollection(true);
	      // With a debugger attached, exception reporting is skipped and the existing default
	      // handler stays in place.
	      if(!Debug.isDebuggerConnected()) {
	    	  mTracker.enableExceptionReporting(true);
	    	  // The previous default handler is passed in, so ExceptionReporter forwards crashes
	    	  // to it after reporting them.
	    	  ExceptionReporter exceptionReporter = new ExceptionReporter(mTracker, 
	    			  Thread.getDefaultUncaughtExceptionHandler(), this);
	    	  exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
	    	  Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
	      }
	      mTracker.enableAutoActivityTracking(true);
	    }
	    return mTracker;
	  }
	
	public PermissionManager getPermissionManager() {
		return permissionManager;
	}
	
	public boolean hasPermission(String p) {
		return permissionManager.hasPermission(p);
	}
	
	private void setupEnums () {
		
		Command.FORWARD.setI18(getResources().getString(R.string.command_forward));
		Command.NEXT.setI18(getResources().getString(R.string.command_next));
		Command.PAUSE.setI18(getResources().getString(R.string.command_pause));
		Command.PLAY.setI18(getResources().getString(R.string.command_play));
		Command.PREVIOUS.setI18(getResources().getString(R.string.command_previous));
		Command.REWIND.setI18(getResources().getString(R.string.command_rewind));
		Command.STOP.setI18(getResources().getString(R.string.command_stop));
		Command.LOUD.setI18(getResources().getString(R.string.command_loud));
		Command.QUIET.setI18(getResources().getString(R.string.command_quiet));
		Command.EXIT.setI18(getResources().getString(R.string.command_exit));
		Command.TIME.setI18(getResources().getString(R.string.command_time));
		Command.SCHEDULE.setI18(getResources().getString(R.string.command_schedule));
		Command.MUTE.setI18(getResources().getString(R.string.command_mute));
		Command.LETSGO.setI18(getResources().getString(R.string.command_letsgo));
		Command.RELAX.setI18(getResources().getString(R.string.command_relax));
		Command.CALL.setI18(getResources().getString(R.string.command_call));
		Command.SPEED.setI18(getResources().getString(R.string.command_speed));
		Command.DANGER.setI18(getResources().getString(R.string.command_danger));
		Command.LIGHT.setI18(getResources().getString(R.string.command_light));
		
		
		Profile.MICROPHONE.setI18(getResources().getString(R.string.profile_microphone));
		Profile.HEADSET.setI18(getResources().getString(R.string.profile_headset));
		Profile.BLUETOOTH_HEADSET.setI18(getResources().getString(R.string.profile_btheadset));
		
		// The bounds are read once here; the stored values use 0 and Integer.MAX_VALUE when
		// SettingsActivity.save found no valid number.
		int lower = Settings.getInstance(this).getSpeedLower();
		IntervalValue.LOWER.setBound(lower);
		
		int higher = Settings.getInstance(this).getSpeedHigher();
		IntervalValue.HIGHER.setBound(higher);
		
	}

}
