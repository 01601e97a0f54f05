/*
 * Keeps the app's preferences in one private SharedPreferences file behind a lazily created
 * singleton, with a typed getter and setter for each value. Every setter opens an editor and calls
 * commit(), which writes synchronously, so a getter called right after sees the new value. Both
 * voice thresholds are kept separately for each language by appending Lang.name() to a key prefix,
 * while the resume-playback keys always append Lang.ENG's name. The speed setters also push the
 * value into IntervalValue, and isNotificationActive reads a system secure setting instead of this
 * file.
 */
package hu.teldalix.sdmp.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.teldalix.sdmp.location.IntervalValue;

import java.util.Locale;

public class Settings {

    /**
     * Set by the first getInstance call, so that caller's Context decides which file is opened and
     * later Context arguments are ignored.
     */
    private static Settings INSTANCE;
    public static final String PREFS_NAME = "RSC_SDMP";
    /**
     * Prefix only: the full key is the prefix plus Lang.name(), for example "threshold_ENG" for
     * Lang.ENG.
     */
    public static final String PREF_GLOBAL_THRESHOLD = "threshold_";
    public static final String PREF_GLOBAL_THRESHOLD_HEADSET = "thresholdheadset_";
    public static final String PREF_CONTINOUS = "continous";
    public static final String PREF_ALBUMART = "albumart";
    public static final String PREF_COUPON = "coupon";
    public static final String PREF_LANG = "lang";
    public static final String PREF_SPOTIFY = "spotify";
    public static final String PREF_RADIO = "radio";
    public static final String PREF_SPEED_LOWER = "speed_lower";
    /**
     * Saved values are found only under this exact literal, so changing the string loses
     * previously stored upper bounds.
     */
    public static final String PREF_SPEED_HIGHER = "spped_higher";
    public static final String PREF_DANGER_CONTACT = "danger_contact";


    private SharedPreferences settings;
    private Context context;

    public static Settings getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Settings(context);
        }
        return INSTANCE;
    }

    /**
     * Only the application context is kept, so the singleton does not hold on to the activity it
     * was first created from.
     */
    private Settings(Context context) {
        this.context = context.getApplicationContext();
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getGlobalThreshold(Lang lang) {
        // Falls back to 20 when no value has been saved for that language.
        return settings.getInt(PREF_GLOBAL_THRESHOLD + lang.name(), 20);
    }

    public void setGlobalThreshold(int value, Lang lang) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_GLOBAL_THRESHOLD + lang.name(), value);
        // commit() blocks until the write finishes, unlike apply().
        editor.commit();
    }

    public int getGlobalThresholdHeadset(Lang lang) {
        return settings.getInt(PREF_GLOBAL_THRESHOLD_HEADSET + lang.name(), 20);
    }

    public void setGlobalThresholdHeadset(int value, Lang lang) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_GLOBAL_THRESHOLD_HEADSET + lang.name(), value);
        editor.commit();
    }

    public boolean isContinous() {
        // Continuous listening counts as on until something turns it off, such as VcmpRecognizer
        // after a sample-rate error.
        return settings.getBoolean(PREF_CONTINOUS, true);
    }

    public void setContinous(boolean val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_CONTINOUS, val);
        editor.commit();
    }

    public boolean isAlbumart() {
        return settings.getBoolean(PREF_ALBUMART, true);
    }

    public void setAlbumart(boolean val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_ALBUMART, val);
        editor.commit();
    }

    public String getCoupon() {
        // Null means no coupon has ever been stored.
        return settings.getString(PREF_COUPON, null);
    }

    public void setCoupon(String val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_COUPON, val);
        editor.commit();
    }

    public boolean isPlayMusicActive() {
        return false;
    }

    /**
     * True only when a coupon is stored and its String.hashCode() equals COUPON_VALUE; the null
     * check comes first so hashCode() is never called on null.
     */
    public boolean hasValidCoupon() {
        return getCoupon() != null && COUPON_VALUE == getCoupon().hashCode();
    }

    public static final int COUPON_VALUE = -504851561;

    /**
     * A stored name wins and must match a Lang constant exactly, or ENG is returned. With nothing
     * stored, the locale's three-letter language code is uppercased and matched, so "eng" gives
     * ENG, and a code with no matching constant makes valueOf throw and also gives ENG.
     */
    public Lang getLanguage() {
        String isoLang = settings.getString(PREF_LANG, null);
        if (isoLang == null) {
            isoLang = Locale.getDefault().getISO3Language();
            Lang defaultLang = Lang.ENG;
            try {
                defaultLang = Lang.valueOf(isoLang.toUpperCase());
            } catch (Exception e) {
                defaultLang = Lang.ENG;
            }
            // The derived default is not saved, so a later locale change alters the result until
            // setLanguage stores a value.
            return defaultLang;
        } else {
            try {
                return Lang.valueOf(isoLang);
            } catch (Exception e) {
                return Lang.ENG;
            }
        }
    }

    public void setLanguage(Lang val) {
        if (val == null) {
            // Null is stored as ENG, and name() is stored so that getLanguage's valueOf
            // round-trips without any case change.
            val = Lang.ENG;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LANG, val.name());
        editor.commit();
    }

    /**
     * The key always ends in Lang.ENG's name, so one saved playlist ("playlistENG") is shared by
     * every language; -1 means nothing saved. The same holds for the track and position keys.
     */
    public long getLastPlaylist() {
        return settings.getLong("playlist" + Lang.ENG.name(), -1);
    }

    public void setLastPlaylist(long val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("playlist" + Lang.ENG.name(), val);
        editor.commit();
    }

    public int getLastTrack() {
        return settings.getInt("track" + Lang.ENG.name(), -1);
    }

    public void setLastTrack(int val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("track" + Lang.ENG.name(), val);
        editor.commit();
    }

    public int getLastPosition() {
        return settings.getInt("position" + Lang.ENG.name(), -1);
    }

    public void setLastPosition(int val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("position" + Lang.ENG.name(), val);
        editor.commit();
    }

    public boolean isSpotifyActive() {
        return settings.getBoolean(PREF_SPOTIFY, false);
    }

    public void setSpotifyActive(boolean val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_SPOTIFY, val);
        editor.commit();
    }

    public boolean isRadioActive() {
        return settings.getBoolean(PREF_RADIO, false);
    }

    public void setRadioActive(boolean val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREF_RADIO, val);
        editor.commit();
    }

    public boolean isNotificationActive() {
        // Without listener support the answer is false, and the secure setting is not read at all.
        if (!Environment.getInstance(context).isNotificationListenerSupported()) {
            return false;
        }
        // This system setting holds the enabled notification listener components as one string;
        // the check is a plain substring search for this package's name, and a null setting gives
        // false.
        String packagelist = android.provider.Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (packagelist != null) {
            return packagelist.contains(context.getApplicationContext().getPackageName());
        }
        return false;
    }

    public int getSpeedLower(){
        // Defaults to 0, so an unset lower bound lets every non-negative speed through.
        return settings.getInt(PREF_SPEED_LOWER,0);
    }

    public void setSpeedLower(int val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_SPEED_LOWER, val);
        editor.commit();
        // Runs after commit so the in-memory bound matches what is stored, without the prefs being
        // read again.
        IntervalValue.LOWER.setBound(val);
    }

    public int getSpeedHigher(){
        // Defaults to Integer.MAX_VALUE, so an unset interval has no upper limit.
        return settings.getInt(PREF_SPEED_HIGHER,Integer.MAX_VALUE);
    }

    public void setSpeedHigher(int val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_SPEED_HIGHER, val);
        editor.commit();
        IntervalValue.HIGHER.setBound(val);
    }

    public String getDangerContact(){
        // Null when no contact has been stored.
        return settings.getString(PREF_DANGER_CONTACT, null);
    }

    public void setDangerContact(String val) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_DANGER_CONTACT, val);
        editor.commit();
    }

}
