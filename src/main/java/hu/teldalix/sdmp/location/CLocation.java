package hu.teldalix.sdmp.location;

import android.location.Location;

/**
 * A copy of a location fix whose speed is given in metric or imperial units.
 */
public class CLocation extends Location {

    /** Feet in a metre. */
    private static final float FEET_PER_METER = 3.2808399f;

    private boolean useMetricUnits;

    public CLocation(Location location, boolean useMetricUnits) {
        super(location);
        this.useMetricUnits = useMetricUnits;
    }

    public void setUseMetricUnits(boolean useMetricUnits) {
        this.useMetricUnits = useMetricUnits;
    }

    /**
     * Metres per second with metric units, otherwise feet per second.
     */
    @Override
    public float getSpeed() {
        float speed = super.getSpeed();
        return useMetricUnits ? speed : speed * FEET_PER_METER;
    }
}
