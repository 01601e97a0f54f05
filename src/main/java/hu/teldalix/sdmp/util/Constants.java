/*
 * Collects shared constants: the notification id, keys for saving player state, intent action
 * names, request codes, update thresholds, the volume step and the free command count.
 */
package hu.teldalix.sdmp.util;

public class Constants {

    /**
     * String.hashCode is fixed by the Java specification, so this id is the same on every run and
     * device.
     */
    public static final int NOTIFICATION_ID = "VCMP".hashCode();
    public static final String COUNTRY_HU = "HU";
    public static final int REQUEST_CODE_PICK_CONTACT = 1912;
    public static final String STATE_PLAYLIST_ID = "playlist";
    public static final String STATE_TRACK_INDEX = "track";
    public static final String STATE_POSITION = "position";
    public static final String STATE_PLAYING = "playing";
    public static final String STATE_PROCESSED = "processed";
    public static final String STATE_LISTENING = "listening";
    public static final String STATE_FILE_URI = "file_uri";
    public static final int VOLUME_STEP = 2;
    public static final String NOTIFICATION_PLAY_ACTION= "hu.teldalix.sdmp.NOTIFICATION_PLAY";
    public static final String NOTIFICATION_SERVICE_START_ACTION= "hu.teldalix.sdmp.NOTIFICATION_SERVICE_START";
    public static final String NOTIFICATION_SERVICE_STOP_ACTION= "hu.teldalix.sdmp.NOTIFICATION_SERVICE_STOP";
    public static final String INTENT_NOTIFICATION_RECEIVED_ACTION = "hu.teldalix.sdmp.INTENT_NOTIFICATION_RECEIVED_ACTION";
    /**
     * Milliseconds, as the expression shows: 30 * 1000 = 30000.
     */
    public static final long MIN_TIME_BW_UPDATES = 30 * 1000; //30 sec
    public static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;
    public static final int FREE_COMMAND_COUNT = 10;
    public static final int REQUEST_CODE_PURCHASE = 10001;
}
