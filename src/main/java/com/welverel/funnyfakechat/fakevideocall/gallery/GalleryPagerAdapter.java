/*
 * Supplies the gallery ViewPager with two ImageTabFragment pages. Both get the same activity,
 * album list, image list and source type and differ only in the mode argument: 0 for the first
 * page, 1 for the second. The lists are fixed at construction, so GalleryActivity builds a new
 * adapter whenever it wants other images shown. A position other than 0 or 1 gets a mode-0 page.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welverel.funnyfakechat.fakevideocall.gallery.tab.ImageTabFragment;

import java.util.ArrayList;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Album> albums;
    private ArrayList<ImageItem> images;
    private Activity activity;
    private int sourceType;

    public GalleryPagerAdapter(Activity activity, FragmentManager fm, ArrayList<Album> albums, ArrayList<ImageItem> images, int sourceType) {
        super(fm);
        this.activity = activity;
        this.albums = albums;
        this.images = images;
        this.sourceType = sourceType;
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two tabs GalleryActivity adds.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ImageTabFragment(this.activity,0, this.albums, this.images, this.sourceType);
            case 1:
                return new ImageTabFragment(this.activity,1, this.albums, this.images, this.sourceType);
            default:
                return new ImageTabFragment(this.activity,0, this.albums, this.images, this.sourceType);
        }
    }
}
