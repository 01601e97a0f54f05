package hu.teldalix.sdmp.location;

/**
 * Where a speed sample falls relative to the speed bounds. LOWER and HIGHER carry the bound (in
 * the unit of Speed's samples); their defaults, 0 and Integer.MAX_VALUE, mean "no bound".
 */
public enum IntervalValue {
    LOWER(0),
    BETWEEN(0),
    HIGHER(Integer.MAX_VALUE);

    private int bound;

    IntervalValue(int bound) {
        this.bound = bound;
    }

    public int getBound() {
        return bound;
    }

    public void setBound(int bound) {
        this.bound = bound;
    }
}
