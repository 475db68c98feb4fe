package com.norrodor.filedownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.Permission;

/** Jobs 1 to 5: the launch, the permission screen and PermissionManager. */
@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    private static final String[] MEDIA = {
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_AUDIO
    };

    private final Application app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void externalStorage() {
        // A device has an external storage folder; Robolectric's host needs one given.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void restoreHandler() {
        // MainActivity sets a handler that ends the process.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void setAllFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    private static void assertStatus(Activity activity, int viewId, boolean granted) {
        TextView status = activity.findViewById(viewId);
        assertEquals(granted ? "已授权" : "未授权", status.getText().toString());
        int color = granted ? R.color.permission_granted_color : R.color.permission_denied_color;
        assertEquals(ContextCompat.getColor(activity, color), status.getCurrentTextColor());
    }

    @Test
    public void launcherRoutesToPermissionScreenThenHome() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadow = shadowOf(main.get());
        assertEquals(PermissionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.get().isFinishing());

        shadowOf(app).grantPermissions(MEDIA);
        shadow.clearNextStartedActivities();
        main.pause().resume();

        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        // The app goes on to its home screen, which opens with its layout.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("暂无下载任务", ((TextView) home.findViewById(R.id.tvEmptyTitle)).getText().toString());
    }

    @Test
    public void statusShowsEachPermissionAndScreenClosesOnceBothAreGranted() {
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertStatus(activity, R.id.tvStorageStatus, false);
        assertStatus(activity, R.id.tvManageStorageStatus, false);

        // Two of the three media permissions are not enough.
        shadowOf(app).grantPermissions(MEDIA[0], MEDIA[1]);
        activity.findViewById(R.id.btnCheckAgain).performClick();
        assertStatus(activity, R.id.tvStorageStatus, false);

        shadowOf(app).grantPermissions(MEDIA[2]);
        activity.findViewById(R.id.btnCheckAgain).performClick();
        assertStatus(activity, R.id.tvStorageStatus, true);
        assertStatus(activity, R.id.tvManageStorageStatus, false);
        assertFalse(activity.isFinishing());

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.btnCheckAgain).performClick();
        assertStatus(activity, R.id.tvManageStorageStatus, true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantButtonAsksForTheRuntimePermissionsThenForAllFilesAccess() {
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.btnGrantPermissions).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(PermissionManager.REQUEST_STORAGE_PERMISSIONS, request.requestCode);
        assertArrayEquals(MEDIA, request.requestedPermissions);
        shadow.getNextStartedActivityForResult(); // the system's permission dialog

        shadowOf(app).grantPermissions(MEDIA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0, 0});
        assertStatus(activity, R.id.tvStorageStatus, true);

        activity.findViewById(R.id.btnGrantPermissions).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionManager.REQUEST_MANAGE_EXTERNAL_STORAGE, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals("package:com.norrodor.filedownloader", settings.intent.getDataString());

        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertStatus(activity, R.id.tvManageStorageStatus, true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNothingAndExitEndsTheProcess() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.btnExit).performClick();
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionManagerChecksAndOpensSettings() {
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(app).grantPermissions(MEDIA);
        assertTrue(PermissionManager.checkStoragePermissions(activity));
        assertFalse(PermissionManager.checkManageExternalStorage());
        assertFalse(PermissionManager.checkAllPermissions(activity));
        setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(PermissionManager.checkAllPermissions(activity));

        // One permission of the set that wants a rationale is enough.
        assertFalse(PermissionManager.shouldShowRequestPermissionRationale(activity));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA[1], true);
        assertTrue(PermissionManager.shouldShowRequestPermissionRationale(activity));

        PermissionManager.openAppSettings(activity);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.norrodor.filedownloader", details.getDataString());
    }
}
