package com.welverel.funnyfakechat.fakevideocall.messenger

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Camera checks for the chat screen: whether the device has a camera, whether the camera and
 * storage permissions are held, and the way to the app's settings page once they were refused.
 */
internal object PermissionHelper {
    fun hasCamera(context: Context): Boolean {
        // FEATURE_CAMERA_ANY counts a front, back or external camera.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    // Both are needed: the camera writes its picture to a file on external storage.
    fun hasPermissions(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Opens this app's settings page, the only way to grant a permission the user refused for
     * good.
     */
    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
