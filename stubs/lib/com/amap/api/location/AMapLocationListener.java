// Stand-in for the AMap location SDK's AMapLocationListener (AMap's service can't be reached here):
// receives each fix, or a failure, from AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
