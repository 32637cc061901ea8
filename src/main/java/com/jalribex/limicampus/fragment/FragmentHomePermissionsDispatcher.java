package com.jalribex.limicampus.fragment;

import permissions.dispatcher.PermissionUtils;

final class FragmentHomePermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult. Results with any other code are ignored.
   */
  private static final int REQUEST_GETPERMISSIONS = 0;

  private static final String[] PERMISSION_GETPERMISSIONS = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private FragmentHomePermissionsDispatcher() {
  }

  static void getPermissionsWithPermissionCheck(FragmentHome target) {
    // If both are already granted, getPermissions runs at once. Otherwise the system dialog is
    // shown, and the answer comes back through onRequestPermissionsResult.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GETPERMISSIONS)) {
      target.getPermissions();
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_GETPERMISSIONS, REQUEST_GETPERMISSIONS);
    }
  }

  static void onRequestPermissionsResult(FragmentHome target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETPERMISSIONS:
        // getPermissions runs only if every requested permission was granted. A denial does
        // nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.getPermissions();
        }
        break;
    }
  }
}
