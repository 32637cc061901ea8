// Stand-in for the NetEase UI kit's PickerAlbumFragment (not served by any registry): only the scan hook
// that PickerAlbumFragmentPermissionsDispatcher calls, and the result forwarding it expects.
package com.netease.nim.uikit.common.media.picker.fragment;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PickerAlbumFragment extends Fragment {

    /**
     * Runs once storage may be read; there is no album to scan here.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public void startImageScanTask() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PickerAlbumFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
