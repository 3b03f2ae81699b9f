/*
 * Checks that AuthResponder, built on a FragmentActivity, maps PermissionTypes to Android
 * permissions. Several types go out in a single system request and are answered to the listener
 * with one combined Boolean. A type already granted is answered true without any request. The
 * recorder listener appends each answer to a list.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.base.BaseApplication;
import app.bridge2.PermissionType;
import app.listeners.ValueListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AuthResponderTest {

    private static ValueListener recorder(List<Object> answers) {
        return new ValueListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onValue(Object value) {
                answers.add(value);
            }
        };
    }

    @Test
    public void severalTypesAreAskedForInOneRequest() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        // Created but not yet started, so results wait until start.
        AuthResponder manager = new AuthResponder(activity);
        List<Object> answers = new ArrayList<>();

        // CAMERA and MIC go out as CAMERA and RECORD_AUDIO, in that order, in one request.
        manager.requestPermissions(new PermissionType[]{PermissionType.CAMERA, PermissionType.MIC}, recorder(answers));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, request.requestedPermissions);
        // Camera granted and microphone denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Results reach the launchers once the activity is started.
        controller.start();
        ShadowLooper.idleMainLooper();

        // The whole request gets one answer, false, because one of the two was denied.
        assertEquals(List.of(Boolean.FALSE), answers);
    }

    @Test
    public void grantedTypeIsAnsweredWithoutAsking() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        AuthResponder manager = new AuthResponder(activity);
        // Camera is granted before the request, so the responder must not ask.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        List<Object> answers = new ArrayList<>();

        manager.requestPermission(PermissionType.CAMERA, recorder(answers));
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(Boolean.TRUE), answers);
        assertTrue(manager.isGranted(PermissionType.CAMERA));
        // No permission request reached the activity at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
