// Stand-in for the AMap location SDK's AMapLocationClientOption (AMap's service can't be reached here):
// the options the app sets.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    private boolean onceLocation = false;

    /**
     * Accepted for the caller, unused: the stand-in reads the GPS and network fixes in any mode.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /**
     * True for a single fix per startLocation; false (the default) locates again every 2 s.
     */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
