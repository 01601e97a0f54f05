package hu.teldalix.sdmp.util;

/**
 * Lists connection profiles, each with a settable i18 label shared process-wide.
 */
public enum Profile {
    MICROPHONE, HEADSET, BLUETOOTH_HEADSET;

    private String i18;

    public String getI18() {
        return i18;
    }

    public void setI18(String i18) {
        this.i18 = i18;
    }
}
