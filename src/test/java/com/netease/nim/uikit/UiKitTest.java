/*
 * Covers two parts of the NIM UI kit: SnapChatAttachment's JSON round trip, and the permission
 * dispatchers for the camera pick, the image scan, audio and location. Each target is subclassed
 * so that its action only records a word in RAN. dispatch reaches the dispatcher by reflection,
 * and answer feeds back the system's permission reply. Each case runs denied, then granted, then
 * again with the permissions already held.
 */
package com.netease.nim.uikit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalribex.limicampus.AppHarness;
import com.netease.nim.uikit.business.session.extension.SnapChatAttachment;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.media.picker.activity.PickImageActivity;
import com.netease.nim.uikit.common.media.picker.fragment.PickerAlbumFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UiKitTest extends AppHarness {

    @Test
    public void snapChatAttachmentRoundTrip() {
        JSONObject in = JSONObject.parseObject("{\"path\":\"/sd/a.jpg\",\"md5\":\"m5\",\"url\":\"http://h/a.jpg\",\"size\":12}");
        SnapChatAttachment attachment = new SnapChatAttachment(in);
        // toJson(false) puts the fields under "data" with type 2 and keeps all of them;
        // toJson(true) drops path.
        JSONObject local = JSONObject.parseObject(attachment.toJson(false));
        assertEquals(2, local.getIntValue("type"));
        assertEquals(in, local.getJSONObject("data"));
        JSONObject sent = JSONObject.parseObject(attachment.toJson(true)).getJSONObject("data");
        in.remove("path");
        assertEquals(in, sent);
        // Writing the local data back through a new attachment gives the same JSON.
        assertEquals(attachment.toJson(false), new SnapChatAttachment(local.getJSONObject("data")).toJson(false));

        JSONObject bare = JSONObject.parseObject(new SnapChatAttachment(JSONObject.parseObject("{\"url\":\"u\"}")).toJson(false));
        // With only url given, size defaults to 0 and the other fields are left out.
        assertEquals(JSONObject.parseObject("{\"url\":\"u\",\"size\":0}"), bare.getJSONObject("data"));
    }

    /**
     * Shared by all the subclasses and cleared before each case, so a check sees only that
     * dispatch's run.
     */
    static final List<String> RAN = new ArrayList<>();

    public static class Camera extends PickImageActivity {
        @Override
        public void pickFromCamera() {
            RAN.add("camera");
        }
    }

    public static class Album extends PickerAlbumFragment {
        @Override
        public void startImageScanTask() {
            RAN.add("scan");
        }
    }

    public static class Chat extends MessageFragment {
        @Override
        public void getAudioPermission() {
            RAN.add("audio");
        }

        @Override
        public void getLocatePermission() {
            RAN.add("locate");
        }
    }

    /**
     * The dispatcher class is looked up in the package of the target's superclass, because the
     * target is a subclass declared here. Every declared method with the given name is invoked
     * statically, with the target as its only argument.
     */
    private static void dispatch(Object target, String dispatcher, String method) throws Exception {
        for (Method m : Class.forName(target.getClass().getSuperclass().getPackage().getName() + "." + dispatcher)
                .getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(null, target);
            }
        }
    }

    /** Answers the permission request the activity made, as the system does. */
    private static void answer(Activity activity, int result) {
        // Every permission that was asked for gets the same result.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // The reply comes back as the result of the activity the request started, carrying the
        // permission names and results in the extras that the framework reads.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void dispatchersRunGrantedActionsAndIgnoreDenials() throws Exception {
        Camera camera = Robolectric.buildActivity(Camera.class).setup().get();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment album = new Album();
        Fragment chat = new Chat();
        // commitNow attaches both fragments immediately, so the host activity is there to receive
        // their permission answers.
        host.getSupportFragmentManager().beginTransaction().add(album, "a").add(chat, "c").commitNow();
        // Each row holds the dispatch target, the activity that gets the answer, the dispatcher
        // class, the method and the expected RAN entry.
        Object[][] cases = {
                {camera, camera, "PickImageActivityPermissionsDispatcher", "pickFromCameraWithPermissionCheck", "camera"},
                {album, host, "PickerAlbumFragmentPermissionsDispatcher", "startImageScanTaskWithPermissionCheck", "scan"},
                {chat, host, "MessageFragmentPermissionsDispatcher", "getAudioPermissionWithPermissionCheck", "audio"},
                {chat, host, "MessageFragmentPermissionsDispatcher", "getLocatePermissionWithPermissionCheck", "locate"}};
        for (Object[] c : cases) {
            RAN.clear();
            dispatch(c[0], (String) c[2], (String) c[3]);
            answer((Activity) c[1], PackageManager.PERMISSION_DENIED);
            assertEquals(Collections.emptyList(), RAN);
            dispatch(c[0], (String) c[2], (String) c[3]);
            answer((Activity) c[1], PackageManager.PERMISSION_GRANTED);
            assertEquals(Collections.singletonList(c[4]), RAN);
        }
        // With the permissions granted up front, each dispatch must run its action at once, with
        // no request left to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        for (Object[] c : cases) {
            RAN.clear();
            dispatch(c[0], (String) c[2], (String) c[3]);
            assertEquals(Collections.singletonList(c[4]), RAN);
        }
    }
}
