package com.welverel.funnyfakechat.fakevideocall.gallery;

import androidx.viewpager.widget.ViewPager;

/** Page change listener with empty callbacks, so subclasses override only the ones they need. */
public abstract class PageChangeListener implements ViewPager.f {
    @Override
    public void a(int i, float offset, int offsetPixels) {
    }

    @Override
    public void b(int i) {
    }

    @Override
    public void a(int i) {
    }
}
