/*
 * Lets PickerAlbumFragment scan images only while it holds external-storage read permission.
 * startImageScanTaskWithPermissionCheck scans at once when the permission is held and requests it
 * otherwise. onRequestPermissionsResult, which the fragment must forward results to, starts the
 * scan after a grant.
 */
package com.netease.nim.uikit.common.media.picker.fragment;

import permissions.dispatcher.PermissionUtils;

final class PickerAlbumFragmentPermissionsDispatcher {
  private static final int REQUEST_STARTIMAGESCANTASK = 3;

  private static final String[] PERMISSION_STARTIMAGESCANTASK = new String[] {"android.permission.READ_EXTERNAL_STORAGE"};

  private PickerAlbumFragmentPermissionsDispatcher() {
  }

  static void startImageScanTaskWithPermissionCheck(PickerAlbumFragment target) {
    // The permission check takes the host activity as its context.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTIMAGESCANTASK)) {
      target.startImageScanTask();
    } else {
      PermissionUtils.requestPermissions(target, PERMISSION_STARTIMAGESCANTASK, REQUEST_STARTIMAGESCANTASK);
    }
  }

  static void onRequestPermissionsResult(PickerAlbumFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTIMAGESCANTASK:
      // Without the grant the scan never starts and nothing is reported.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startImageScanTask();
      }
      break;
      default:
      break;
    }
  }
}
