package com.welverel.funnyfakechat.fakevideocall.gallery;

import androidx.viewpager.widget.ViewPager;

/** Page change listener with empty callbacks, so subclasses override only the ones they need. */
public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
