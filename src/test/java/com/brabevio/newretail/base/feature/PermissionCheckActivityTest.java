/*
 * Robolectric tests of PermissionCheckActivity's flow. On setup it requests the permissions not
 * yet granted, shows one rationale dialog per denial and finishes once the last one is declined. A
 * positive answer, or a goSetting extra, opens this app's details settings page. requestPermission
 * reports to a caller's callback, at once when already granted and after the dialog otherwise.
 * launchForResult starts the activity with the caller's request code.
 */
package com.brabevio.newretail.base.feature;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.newretail.base.feature.permission.PermissionCheckActivity;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {
    /**
     * Reads the latest AlertDialog's message before clicking the given button. It then idles the
     * main looper so the next dialog or finish posted by the click has happened when this returns.
     */
    private static String click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void deniedPermissionsGetOneRationaleEach() {
        Application app = RuntimeEnvironment.getApplication();
        // With CAMERA and READ_PHONE_STATE granted, the activity asks for exactly three remaining
        // permissions, which the assertion below pins.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        PermissionCheckActivity activity = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        // All three are reported denied, so three rationale dialogs follow, each declined with the
        // negative button.
        int[] denied = new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            messages.add(click(DialogInterface.BUTTON_NEGATIVE));
        }
        // Only two of the three messages are pinned; each just has to appear somewhere in the
        // collected list.
        assertTrue(messages.toString(), messages.contains("请允许NewRetail使用【外置存储卡权限】，以免影响您的使用。")
                && messages.contains("请允许NewRetail使用【定位权限】，以免影响您的使用。"));
        assertTrue(activity.isFinishing());

        // A fresh instance fed the same denial shows its first dialog. Pressing positive there
        // starts the system app-details settings screen for this package, found by action and
        // package URI.
        PermissionCheckActivity again = Robolectric.buildActivity(PermissionCheckActivity.class).setup().get();
        again.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(again).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:com.brabevio.newretailapp", settings.intent.getDataString());

        // With the goSetting extra the activity opens settings right away on setup. Receiving any
        // result back (code 0, no data) finishes it.
        Intent goSetting = new Intent(app, PermissionCheckActivity.class).putExtra("goSetting", true);
        PermissionCheckActivity direct = Robolectric.buildActivity(PermissionCheckActivity.class, goSetting).setup().get();
        settings = shadowOf(direct).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        shadowOf(direct).receiveResult(settings.intent, 0, null);
        assertTrue(direct.isFinishing());
    }

    @Test
    public void requestPermissionAnswersTheCaller() throws Exception {
        // Only CAMERA is granted, so the first request answers true synchronously and the location
        // request waits on a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        PermissionCheckActivity.requestPermission(screen, Manifest.permission.CAMERA, (ok, c, m) -> answers.add(ok));
        PermissionCheckActivity.requestPermission(screen, Manifest.permission.ACCESS_FINE_LOCATION, (ok, c, m) -> answers.add(ok));
        assertEquals("[true]", answers.toString());
        // Declining that dialog delivers false to the second callback, and the calling screen is
        // not finished.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[true, false]", answers.toString());
        assertFalse(screen.isFinishing());

        // The caller's request code, 9, must reach the started-for-result intent unchanged.
        PermissionCheckActivity.launchForResult(screen, 9);
        ShadowActivity.IntentForResult launched = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(9, launched.requestCode);
        assertEquals(PermissionCheckActivity.class.getName(), launched.intent.getComponent().getClassName());
    }
}
