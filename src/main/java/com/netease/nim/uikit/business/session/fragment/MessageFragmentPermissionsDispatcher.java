/*
 * Gates two MessageFragment actions, audio and location, behind runtime permissions. Each
 * WithPermissionCheck method runs its action at once when every listed permission is held;
 * otherwise it asks the system under that flow's request code. The fragment must forward its
 * permission results to onRequestPermissionsResult, which reruns the matching action only after a
 * full grant. Denials are dropped without any callback.
 */
package com.netease.nim.uikit.business.session.fragment;

import permissions.dispatcher.PermissionUtils;

final class MessageFragmentPermissionsDispatcher {
  /**
   * Codes 0 and 1 let the result callback tell the audio flow from the location flow.
   */
  private static final int REQUEST_GETAUDIOPERMISSION = 0;

  private static final String[] PERMISSION_GETAUDIOPERMISSION = new String[] {"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"};

  private static final int REQUEST_GETLOCATEPERMISSION = 1;

  private static final String[] PERMISSION_GETLOCATEPERMISSION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

  private MessageFragmentPermissionsDispatcher() {
  }

  static void getAudioPermissionWithPermissionCheck(MessageFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETAUDIOPERMISSION)) {
      target.getAudioPermission();
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_GETAUDIOPERMISSION, REQUEST_GETAUDIOPERMISSION);
    }
  }

  static void getLocatePermissionWithPermissionCheck(MessageFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETLOCATEPERMISSION)) {
      target.getLocatePermission();
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_GETLOCATEPERMISSION, REQUEST_GETLOCATEPERMISSION);
    }
  }

  static void onRequestPermissionsResult(MessageFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETAUDIOPERMISSION:
      // verifyPermissions requires every entry in grantResults to be granted, so a partial grant
      // skips the action.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getAudioPermission();
      }
      break;
      case REQUEST_GETLOCATEPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getLocatePermission();
      }
      break;
      // Codes from other requests fall through here and are ignored.
      default:
      break;
    }
  }
}
