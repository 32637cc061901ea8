// Stand-in for the AMap location SDK's AMapLocation (AMap's service can't be reached here): a fix read
// from Android's LocationManager, or a failure with a non-zero error code.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

    /** AMap's location types: a fix from GPS, or from the network (cell or Wi-Fi). */
    private static final int LOCATION_TYPE_GPS = 1;
    private static final int LOCATION_TYPE_CELL = 6;
    /** AMap's error codes: location permission missing; no provider has a fix. */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode;
    private String errorInfo = "success";

    /**
     * A successful fix, copied from the provider's location.
     */
    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * A failure.
     */
    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    /**
     * 0 for a fix, otherwise the reason it failed.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : LOCATION_TYPE_CELL;
    }

    @Override
    public String toString() {
        return "errorCode=" + errorCode + "#errorInfo=" + errorInfo + "#" + super.toString();
    }
}
