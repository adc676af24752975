package com.welverel.funnyfakechat.fakevideocall.gallery;

import android.app.Activity;

import androidx.e.a.i;
import androidx.e.a.n;

import com.welverel.funnyfakechat.fakevideocall.gallery.tab.ImageTabFragment;

import java.util.ArrayList;

/**
 * Two pages, each an ImageTabFragment: index 0 for the first tab and index 1 for the album tab;
 * both share the same album and image lists.
 */
public class GalleryPagerAdapter extends n {
    private ArrayList<Album> albums2;
    private ArrayList<ImageItem> images;
    private Activity activity;
    private int sourceType2;

    public GalleryPagerAdapter(Activity activity, i fm, ArrayList<Album> albums, ArrayList<ImageItem> images, int sourceType) {
        super(fm);
        this.activity = activity;
        this.albums2 = albums;
        this.images = images;
        this.sourceType2 = sourceType;
    }

    @Override
    public int b() {
        return 2;
    }

    @Override
    public androidx.e.a.d a(int position) {
        switch (position) {
            case 0:
                return new ImageTabFragment(this.activity,0, this.albums2, this.images, this.sourceType2);
            case 1:
                return new ImageTabFragment(this.activity,1, this.albums2, this.images, this.sourceType2);
            // Any other position falls back to page 0, though the count is always 2.
            default:
                return new ImageTabFragment(this.activity,0, this.albums2, this.images, this.sourceType2);
        }
    }
}
