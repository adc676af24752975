/*
 * Holds one shared FirebaseRemoteConfig for the process: getInstance lazily creates the single
 * holder, and setRemoteConfig must be called before readers such as BillingUtils call
 * getRemoteConfig, which returns null until then.
 */
package com.welverel.funnyfakechat.fakevideocall.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class FbConfigs {

    private static FbConfigs instance = null;
    private FirebaseRemoteConfig remoteConfig;

    public static FbConfigs getInstance() {
        if (instance == null) {
            instance = new FbConfigs();
        }
        return instance;
    }

    private FbConfigs() {
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void setRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }
}
