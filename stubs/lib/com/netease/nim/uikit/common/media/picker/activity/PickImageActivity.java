// Stand-in for the NetEase UI kit's PickImageActivity (not served by any registry): only the camera hook
// that PickImageActivityPermissionsDispatcher calls, and the result forwarding it expects.
package com.netease.nim.uikit.common.media.picker.activity;

import android.Manifest;
import android.app.Activity;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PickImageActivity extends Activity {

    /**
     * Runs once the camera is allowed; there is no camera capture here.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void pickFromCamera() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PickImageActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
