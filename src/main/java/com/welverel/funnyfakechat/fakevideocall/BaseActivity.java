package com.welverel.funnyfakechat.fakevideocall;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Screen base that builds its views in initView and asks for runtime permissions through Dexter;
 * every answer arrives in onPermissionResult together with the tag the request was made with.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * After DENY_DONT_ASK_AGAIN the system shows no dialog, and only showPermissionSettings leads
     * to a grant.
     */
    public enum PermissionState {GRANTED, DENY, DENY_DONT_ASK_AGAIN}

    protected abstract void initView(Bundle bundle);

    protected abstract String[] getRequiredPermissions();

    /**
     * alreadyAsked: the system was asked in this request; alreadyExplained: the system reported,
     * before asking, that the user had refused once already.
     */
    protected abstract void onPermissionResult(String permission, PermissionState state, boolean alreadyAsked, boolean alreadyExplained, Object tag);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the theme and restored state are in place before the views
        // are built.
        initView(savedInstanceState);
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The tag comes back unchanged, so one onPermissionResult can tell requests apart. Each call
     * makes a fresh listener, so explained starts false.
     */
    protected void requestPermission(final String permission, final Object tag) {
        Dexter.withContext(this).withPermission(permission).withListener(new PermissionListener() {
            private boolean explained;

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                onPermissionResult(permission, PermissionState.GRANTED, true, explained, tag);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                // Dexter reports a permanent denial when the system will no longer ask the user.
                onPermissionResult(permission, response.isPermanentlyDenied() ? PermissionState.DENY_DONT_ASK_AGAIN : PermissionState.DENY, true, explained, tag);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                explained = true;
                // Without continuing, the request would stay pending and no result would arrive.
                token.continuePermissionRequest();
            }
        }).check();
    }

    /** Opens this app's page in the system settings, where a refused permission can be granted. */
    protected void showPermissionSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI picks this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }
}
