// Stand-in for the Baidu location SDK (not the real library): one position fix.
package com.baidu.location;

/** A position fix: latitude and longitude in degrees, speed in km/h (0 when the fix has none). */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float speed;

    BDLocation(double latitude, double longitude, float speed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Speed in km/h. */
    public float getSpeed() {
        return speed;
    }
}
