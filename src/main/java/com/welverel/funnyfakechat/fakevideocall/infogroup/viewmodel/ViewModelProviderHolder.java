/*
 * A single instance that builds a new ListViewModelFactory on each call; the context is only
 * null-checked, and all factories share one static ListViewModel cache.
 */
package com.welverel.funnyfakechat.fakevideocall.infogroup.viewmodel;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

public final class ViewModelProviderHolder {
    public static final ViewModelProviderHolder INSTANCE = new ViewModelProviderHolder();

    private ViewModelProviderHolder() {
    }


    public final ListViewModelFactory createFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new ListViewModelFactory();
    }

}
