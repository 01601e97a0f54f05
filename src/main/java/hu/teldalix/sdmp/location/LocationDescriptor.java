package hu.teldalix.sdmp.location;

/**
 * A point and, once geocoded, its address. A null address means it was not looked up yet.
 */
public class LocationDescriptor {

    private double longitude;
    private double latitude;
    private String address;

    public LocationDescriptor(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A map link that shows the point, e.g. https://maps.google.com/maps?q=47.4979,19.0402 .
     */
    public String getGmapUrl() {
        return "https://maps.google.com/maps?q=" + latitude + "," + longitude;
    }
}
