/*
 * Builds the text reported for an uncaught exception: the device name, the SDK level and the full
 * stack trace from ExceptionUtils.
 */
package hu.teldalix.sdmp.util;

import android.os.Build;

import com.google.android.gms.analytics.ExceptionParser;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class AnalyticsExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable throwable) {
        return "Device:"+getDeviceName()+", API level: "+Build.VERSION.SDK_INT+", Exception: "+ ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * Drops the manufacturer when the model already starts with it. For example, maker "Maker"
     * with model "Maker Z" gives "Maker Z", and with model "Z" gives "Maker Z". Any exception,
     * such as a null model, yields "UNKNOWN".
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        }catch(Exception ex){
            return "UNKNOWN";
        }
    }
}
