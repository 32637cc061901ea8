/*
 * Runs PickImageActivity.pickFromCamera only once the camera permission is held. When it is
 * missing, the permission is requested through ActivityCompat, and onRequestPermissionsResult,
 * which the activity must call with its results, retries the capture.
 */
package com.netease.nim.uikit.common.media.picker.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PickImageActivityPermissionsDispatcher {
  /**
   * Code 2 differs from the 0, 1 and 3 used by the other dispatchers here.
   */
  private static final int REQUEST_PICKFROMCAMERA = 2;

  private static final String[] PERMISSION_PICKFROMCAMERA = new String[] {"android.permission.CAMERA"};

  private PickImageActivityPermissionsDispatcher() {
  }

  static void pickFromCameraWithPermissionCheck(PickImageActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKFROMCAMERA)) {
      target.pickFromCamera();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_PICKFROMCAMERA, REQUEST_PICKFROMCAMERA);
    }
  }

  static void onRequestPermissionsResult(PickImageActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PICKFROMCAMERA:
      // A denied camera grant leaves the picker doing nothing, with no message.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.pickFromCamera();
      }
      break;
      default:
      break;
    }
  }
}
