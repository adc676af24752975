package com.welverel.funnyfakechat.fakevideocall;

import android.app.Application;

import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Application entry point. It runs once per process, before any activity, so shared singletons are
 * wired here.
 */
public final class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FbConfigs instance = FbConfigs.getInstance();
        // Handing the instance to the manager before the fetch means FetchListener can reach it
        // through FbConfigs when the fetch completes.
        instance.setRemoteConfig(remoteConfig);
        // Defaults are set before fetching so reads made before activation return the XML values
        // instead of empty ones.
        remoteConfig.setDefaults(R.xml.default_config);
        // A cache expiration of 3600 seconds means fetches within an hour reuse cached values
        // instead of contacting the server.
        remoteConfig.fetch(3600L).addOnCompleteListener(FetchListener.INSTANCE);
    }
}
