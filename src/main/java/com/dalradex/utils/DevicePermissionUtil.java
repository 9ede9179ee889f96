/*
 * Check-and-request helpers that return true only when access is already held. Otherwise they
 * start a request and return false, and the grant arrives later, so callers must check again.
 * Storage on Android 11 and later means all-files access through a settings screen, and earlier
 * versions request the runtime WRITE_EXTERNAL_STORAGE permission. Bluetooth is checked but never
 * requested.
 */
package com.dalradex.utils;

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

import com.dalradex.cnetinventory.GlobalVar;

/**
 * 设备权限动态申请接口
 */
public class DevicePermissionUtil {

    /**
     * 权限申请
     * */
    public static boolean checkHadStoragePermission(Context _context) {
        // R is API 30, where broad storage access moved to the all-files access setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI opens the settings page for this app directly.
                i.setData(Uri.parse("package:" + GlobalVar.applicationContext.getPackageName()));
                _context.startActivity(i);
                return false;
            }
        } else {
            int res = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (res == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The cast requires _context to be an Activity, or it throws ClassCastException.
                // Every helper uses request code 0, so results can be told apart only by the
                // permissions array.
                ActivityCompat.requestPermissions((Activity) _context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                return false;
            }
        }
    }

    public static boolean checkHadCameraPermission(Context _context) {
        int res = ContextCompat.checkSelfPermission(_context, Manifest.permission.CAMERA);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // Same Activity requirement and request code 0 as the storage request.
            ActivityCompat.requestPermissions((Activity) _context, new String[]{Manifest.permission.CAMERA}, 0);
            return false;
        }
    }

    public static boolean checkHadCallPermission(Context _context) {
        int res = ContextCompat.checkSelfPermission(_context, Manifest.permission.CALL_PHONE);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions((Activity) _context, new String[]{Manifest.permission.CALL_PHONE}, 0);
            return false;
        }
    }


    public static boolean checkHadBluetoothPermission(Context _context) {
        // BLUETOOTH_CONNECT exists only from API 31. On earlier versions there is no such runtime
        // permission, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int res = ActivityCompat.checkSelfPermission(_context, Manifest.permission.BLUETOOTH_CONNECT);
            return res == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }
}
