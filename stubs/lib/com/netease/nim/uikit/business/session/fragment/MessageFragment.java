// Stand-in for the NetEase UI kit's MessageFragment (not served by any registry): only the permission
// hooks that MessageFragmentPermissionsDispatcher calls, and the result forwarding it expects.
package com.netease.nim.uikit.business.session.fragment;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MessageFragment extends Fragment {

    /**
     * Runs once recording and storage are allowed; there is no recorder here.
     */
    @NeedsPermission({Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void getAudioPermission() {
    }

    /**
     * Runs once location is allowed; there is no location message here.
     */
    @NeedsPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION})
    public void getLocatePermission() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MessageFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
