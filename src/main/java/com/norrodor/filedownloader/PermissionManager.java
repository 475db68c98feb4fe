/*
 * Works out, from the platform level at run time, which storage permissions the app needs, then
 * checks them, requests them and opens the system screens where the user grants them. From Android
 * 13 (TIRAMISU) on, the three media-read permissions are used. Below that, read and write external
 * storage are used. All-files access is a separate grant, checked only from Android 11 (R) on, and
 * checkAllPermissions needs both it and the per-permission grants. The two request codes let the
 * calling activity match the results of requestStoragePermissions and
 * openManageExternalStorageSettings in its result callbacks.
 */
package com.norrodor.filedownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission manager.
 * Checks and requests storage permissions and all-files access.
 */
public class PermissionManager {

    /**
     * Handed to requestPermissions and given back to the activity's onRequestPermissionsResult; it
     * differs from 101 so the two flows can be told apart.
     */
    public static final int REQUEST_STORAGE_PERMISSIONS = 100;
    /**
     * Handed to startActivityForResult when the all-files screen opens, so onActivityResult can
     * recognise the return from it.
     */
    public static final int REQUEST_MANAGE_EXTERNAL_STORAGE = 101;
    
    /**
     * Used below Android 13; the check passes only when both entries are granted.
     */
    private static final String[] STORAGE_PERMISSIONS_32 = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    /**
     * Used from Android 13 on; all three must be granted, so granting images alone still fails the
     * check.
     */
    private static final String[] MEDIA_PERMISSIONS_33 = {
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_AUDIO
    };

    /**
     * Checks whether the storage-related permissions are granted.
     */
    public static boolean checkStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            for (String permission : MEDIA_PERMISSIONS_33) {
                // The first denied permission returns false at once and the rest of the list is
                // not checked.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            for (String permission : STORAGE_PERMISSIONS_32) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks whether all-files access is granted (Android 11+).
     */
    public static boolean checkManageExternalStorage() {
        // isExternalStorageManager exists only from Android 11, so older levels skip the call and
        // report the grant as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return true; // Not needed below Android 11
    }

    /**
     * Checks whether all required permissions are granted.
     */
    public static boolean checkAllPermissions(Context context) {
        // Short-circuits: when a storage permission is missing, the all-files state is never
        // queried.
        return checkStoragePermissions(context) && checkManageExternalStorage();
    }

    /**
     * Requests the storage-related permissions.
     */
    public static void requestStoragePermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The whole list goes in one request, so every result comes back under code 100 in a
            // single callback.
            ActivityCompat.requestPermissions(activity, MEDIA_PERMISSIONS_33, REQUEST_STORAGE_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS_32, REQUEST_STORAGE_PERMISSIONS);
        }
    }

    /**
     * Checks whether a rationale should be shown for the permission request.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = MEDIA_PERMISSIONS_33;
        } else {
            permissions = STORAGE_PERMISSIONS_32;
        }
        
        for (String permission : permissions) {
            // True as soon as any one permission warrants an explanation. It stays false for
            // permissions never asked for and for ones the user has told the system not to ask
            // about again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the all-files access settings screen.
     */
    public static void openManageExternalStorageSettings(Activity activity) {
        // Below Android 11 nothing happens, matching checkManageExternalStorage, which treats the
        // grant as held there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package URI opens the toggle for this app alone instead of the list of all apps.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_MANAGE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Opens the app details screen.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Started without a request code, so the caller gets no result callback when the user
        // comes back.
        activity.startActivity(intent);
    }
}
