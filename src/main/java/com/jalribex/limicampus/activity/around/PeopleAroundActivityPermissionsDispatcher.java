/*
 * Runs the location permission check for PeopleAroundActivity. If both location permissions are
 * already granted, it calls getLocation at once; otherwise it asks the system. When the activity
 * forwards the answer, it calls getLocation only if every permission was granted, and gpsDenied
 * otherwise.
 */
package com.jalribex.limicampus.activity.around;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PeopleAroundActivityPermissionsDispatcher {

  /**
   * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
   */
  private static final int REQUEST_GETLOCATION = 1;

  private static final String[] PERMISSION_GETLOCATION = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private PeopleAroundActivityPermissionsDispatcher() {
  }

  static void getLocationWithPermissionCheck(PeopleAroundActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETLOCATION)) {
      target.getLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETLOCATION, REQUEST_GETLOCATION);
    }
  }

  static void onRequestPermissionsResult(PeopleAroundActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getLocation();
        } else {
          target.gpsDenied();
        }
        break;
      default:
        break;
    }
  }
}
