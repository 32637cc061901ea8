/*
 * Fetches a single AMap location fix and keeps the last coordinates in static string fields shared
 * across the app. getOnceLocation registers a callback and starts a one-shot client. The shared
 * listener writes latitude and longitude, then reports them, or the error, to that callback.
 * hasLocation reads the stored values, clearLocation resets them and asks the server through
 * DataProviderCenter to clear the location, and checkGPSIsOpen reads the GPS provider state.
 */
package com.jalribex.limicampus.util;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;

public class LocationUtils {
    /**
     * "0" means no fix yet (clearLocation sets it again); hasLocation does not count it as a location.
     */
    public static String latitude = "0";
    public static String longitude = "0";
    static AMapLocationClient mLocationClient = null;
    static OnLocate onLocate;
    static AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location reaches neither callback method, and only errorCode 0 updates the
            // fields.
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    //获取定位类型
                    double locationType = aMapLocation.getLocationType();

                    // String.valueOf(double) always includes a decimal part, so 0.0 becomes "0.0"
                    // and a real fix never equals the "0" checked by hasLocation.
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    longitude = String.valueOf(aMapLocation.getLongitude());
                    if(null != onLocate){
                        onLocate.onSuccess(latitude, longitude);
                    }
                } else {
                    //定位失败，回传错误信息
                    if(null != onLocate){
                        onLocate.onFailed(aMapLocation.toString());
                    }
                }
            }
        }
    };
    static AMapLocationClientOption mLocationOption = null;


    public static boolean hasLocation(){
        return !latitude.equals("") && !latitude.equals("0") &&
                !longitude.equals("") && !longitude.equals("0");
    }

    public static void getOnceLocation(OnLocate onLocate){
        // This replaces any earlier callback, and each call creates a new client; an earlier
        // client is destroyed first, so a request still pending does not report as well.
        LocationUtils.onLocate = onLocate;
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        //初始化client
        mLocationClient = new AMapLocationClient(LiMiCampusApplication.getInstance());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Needs an earlier getOnceLocation, since mLocationClient is null until then.
     */
    public static void stopLocation(){
        mLocationClient.stopLocation();
    }

    public static void clearLocation() {
        // The local values reset at once, before the server replies. onError is ignored, and a
        // non-success reply shows its msg through JsonUtils.isSuccess.
        latitude = "0";
        longitude = "0";
        DataProviderCenter.getInstance().clearLocation(new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object result) {
                String jsonStr = result.toString();

                if (!JsonUtils.isSuccess(jsonStr)){
                }
            }
        });
    }

    public static boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) LiMiCampusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location being on does not make this
        // true.
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    /**
     * 定位结果回调
     */
    public interface OnLocate {
        /**
         * Receives the same strings that were just stored in latitude and longitude.
         */
        void onSuccess(String latitude,String longitude);
        /**
         * Receives the whole AMapLocation.toString() of the failed fix, not just its error code.
         */
        void onFailed(String msg);
    }
}
