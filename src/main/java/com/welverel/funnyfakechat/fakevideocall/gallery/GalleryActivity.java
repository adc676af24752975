/*
 * Shows device images on two tabbed pages (all images and albums) and lets the user take a camera
 * picture, then delivers the saved image path to a destination chosen by the integer "TYPE" extra.
 * initView builds the tabs, reads the type, creates a GalleryPagerAdapter over the shared albums
 * and allImages lists and checks storage permission. Once permission is held, loadAllImages,
 * loadAlbums and loadAlbumImages fill those lists in that order. onPathChanged, the
 * OnPathChangedListener callback, swaps the pager to one bucket's images, and returning to page 0
 * swaps back to all images. onActivityResult saves a camera bitmap and then opens a next screen,
 * stores the path in AppPreferences or returns it as the activity result.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.welverel.funnyfakechat.fakevideocall.BaseActivity;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.b.OnPathChangedListener;
import com.welverel.funnyfakechat.fakevideocall.gallery.tab.ImageTabFragment;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.preview.PreviewActivity;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.utils.BitmapSaver;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class GalleryActivity extends BaseActivity implements View.OnClickListener, OnPathChangedListener {

    public static final Companion companion = new Companion();
    /**
     * Request code matched in onActivityResult; that branch returns before the save-and-deliver
     * steps are reached.
     */
    private static int pickRequestCode = 10;

    public final GalleryPagerAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Read by the page-0 listener in initView, so the rebuilt adapter uses the same manager as the
     * first one.
     */
    public final FragmentManager getPagerFragmentManager() {
        return this.fragmentManager;
    }

    public final ArrayList<ImageItem> getAllImages() {
        return this.allImages;
    }

    /**
     * Class simple name, kept as a tag string.
     */
    private final String TAG = GalleryActivity.class.getSimpleName();

    /**
     * Current pager adapter. It is replaced with a new instance on album selection and on return
     * to page 0, never updated in place.
     */
    private GalleryPagerAdapter adapter;
    private boolean albumSelected;

    /**
     * Destination code from the "TYPE" extra, 0 when absent. It decides where onActivityResult
     * sends a saved image and where navigateBack returns.
     */
    private Integer sourceType = Integer.valueOf(0);

    /**
     * Filled in place by loadAllImages; the first adapter is given this same list object.
     */
    private ArrayList<ImageItem> allImages = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * Result of the latest loadBucketImages call. Each call assigns a new list instead of clearing
     * this one, so a list already handed to an album or adapter is not touched by later loads.
     */
    private ArrayList<ImageItem> bucketImages = new ArrayList<>();
    private FragmentManager fragmentManager;

    /**
     * Raw map from Integer view id to view, created on first use by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Maps the permission outcome. GRANTED runs the three loaders. DENY shows the toast.
     * DENY_DONT_ASK_AGAIN opens the permission settings unless the request was both already asked
     * and already explained, in which case it shows the toast. Any other state does nothing.
     */
    @Override
    protected void onPermissionResult(String permission, BaseActivity.PermissionState state, boolean alreadyAsked, boolean alreadyExplained, Object tag) {
        if (state != BaseActivity.PermissionState.DENY) {
            if (state != BaseActivity.PermissionState.DENY_DONT_ASK_AGAIN) {
                if (state == BaseActivity.PermissionState.GRANTED) {
                    // loadAlbumImages walks albums, so loadAlbums must run before it;
                    // loadAllImages does not depend on either.
                    loadAllImages();
                    loadAlbums();
                    loadAlbumImages();
                    return;
                }
                return;
            } else if (!alreadyAsked || !alreadyExplained) {
                showPermissionSettings();
                return;
            }
        }
        Toast.makeText(this, "Sorry, we can not excute this action because permission not grant", Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches the pager to one bucket. The first tab is selected, the bucket named bucketName is
     * queried into a fresh bucketImages list, and a new adapter over those images and the full
     * album list replaces the old one.
     */
    @Override
    public void onPathChanged(String bucketName) {
        this.albumSelected = true;
        TabLayout.Tab firstTab = ((TabLayout) findCachedView(R.id.tabLayout)).getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
        loadBucketImages(bucketName);
        this.adapter = new GalleryPagerAdapter(this, this.fragmentManager, this.albums, this.bucketImages, this.sourceType.intValue());
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        if (viewPager != null) {
            viewPager.setAdapter(this.adapter);
        }
    }

    /** Looks a view up once and caches it by its id. */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A miss stores whatever findViewById returned, including null. A null entry is looked up
        // again on the next call because get returns null for it too.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Loads at once when WRITE_EXTERNAL_STORAGE is held; otherwise it requests the permission and
     * leaves loading to the GRANTED branch of onPermissionResult.
     */
    private void checkStoragePermission() {
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, null);
            return;
        }
        loadAllImages();
        loadAlbums();
        loadAlbumImages();
    }

    /**
     * Gives each album its own image list, because loadBucketImages assigns a new bucketImages
     * list on every call. Afterwards bucketImages holds the last album's images. If loadAlbums has
     * not run, albums is empty and nothing happens.
     */
    public final void loadAlbumImages() {
        Iterator<Album> it = this.albums.iterator();
        while (it.hasNext()) {
            Album album = it.next();
            String bucketName = album.getBucketName();
            loadBucketImages(bucketName);
            album.setImages(this.bucketImages);
        }
    }

    /**
     * Queries the _data path of images whose bucket_display_name equals bucketName, newest
     * datetaken first, and keeps only non-empty paths whose files exist. Matching is by display
     * name, not bucket id, so buckets that share a name come back together.
     */
    public final void loadBucketImages(String bucketName) {
        this.bucketImages = new ArrayList();
        String[] projection = {"_data"};
        String[] selectionArgs = {bucketName};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_display_name = ?", selectionArgs, "datetaken DESC");
        // A query with no rows skips the loop and leaves bucketImages as the new empty list.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow("_data");
            do {
                String path = cursor.getString(dataColumn);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    this.bucketImages.add(new ImageItem(path, false));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Groups every image row by bucket_id into one Album per bucket, in the order the buckets
     * first appear in the cursor. The first row of a bucket creates the Album with its id and
     * name, and later rows raise its count. For example, rows with bucket ids A, B, A, A give
     * album A with count 2 and album B with count 0.
     */
    private void loadAlbums() {
        String[] projection = {"_id", "bucket_id", "bucket_display_name"};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // bucketIds runs parallel to bucketAlbums, so indexOf on one gives the matching album's
        // position in the other; each lookup is a linear scan.
        ArrayList<String> bucketIds = new ArrayList<>();
        ArrayList<Album> bucketAlbums = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndex("bucket_id"));
                if (!bucketIds.contains(bucketId)) {
                    Album album = new Album();
                    album.setBucketId(bucketId);
                    album.setBucketName(cursor.getString(cursor.getColumnIndex("bucket_display_name")));
                    bucketIds.add(album.getBucketId());
                    bucketAlbums.add(album);
                } else {
                    Album album = bucketAlbums.get(bucketIds.indexOf(bucketId));
                    int count = album.getCount();
                    count++;
                    album.setCount(count);
                }
            }
            cursor.close();
        }
        // Appends to the existing albums list in place; the adapter built in initView holds this
        // same list.
        Iterator<Album> it = bucketAlbums.iterator();
        while (it.hasNext()) {
            Album album = it.next();
            // Count starts at 0 for the first row, so a bucket holding a single image has count 0
            // and is kept too.
            if (album.getCount() >= 0) {
                this.albums.add(album);
            }
        }
        // Reinstalls the current adapter now that albums is filled. It relies on initView having
        // created this.adapter before checkStoragePermission runs.
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        viewPager.setAdapter(this.adapter);
    }

    /**
     * Collects the path of every external image whose path is non-empty and whose file exists, in
     * the provider's default order because no sort is given. A null cursor or an empty result
     * leaves allImages unchanged.
     */
    private void loadAllImages() {
        String[] projection = new String[]{"_data"};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (true) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        this.allImages.add(new ImageItem(path, false));
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Holder with a private constructor and no members; its only instance is the static companion
     * field.
     */
    public static final class Companion {

        private Companion() {
        }
    }

    /**
     * Handles returns from other screens. Only a camera result can reach the save-and-deliver
     * part, and only when its "data" extra is a Bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A camera capture result continues below only when resultCode is RESULT_OK.
        if (requestCode == ImageTabFragment.companion.getCameraRequestCode()) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        } else if (requestCode == pickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    return;
                }
                intent.getStringExtra("image-path");
                return;
            } else if (resultCode != Activity.RESULT_CANCELED && intent != null) {
                intent.getStringExtra("error_msg");
                return;
            } else {
                return;
            }
        } else {
            return;
        }
        // Reaching this point means a camera result with RESULT_OK. The intent or its extras may
        // still be null, and then data is null and the method ends.
        Bundle extras = intent != null ? intent.getExtras() : null;
        Object data = extras != null ? extras.get("data") : null;
        if (data instanceof Bitmap) {
            // The returned path is the value every destination branch below delivers.
            String savedPath = BitmapSaver.instance.saveBitmapToFile((Bitmap) data);
            Intent nextIntent;
            // Delivers the saved image according to where the gallery was opened from
            if (this.sourceType != null && this.sourceType.intValue() == 0) {
                // Types 0, 2 and 11 open the next screen with the path in PATH_FILE and finish at
                // once. Type 2 also stores 2 under KEY_INTENT_ACTIVITY.
                nextIntent = new Intent(this, PreviewActivity.class);
                nextIntent.putExtra("PATH_FILE", savedPath);
                startActivity(nextIntent);
                finish();
                return;
            } else if (this.sourceType != null && this.sourceType.intValue() == 2) {
                nextIntent = new Intent(this, MessengerActivity.class);
                nextIntent.putExtra("PATH_FILE", savedPath);
                AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, 2, this);
                startActivity(nextIntent);
                finish();
                return;
            } else if (this.sourceType != null && this.sourceType.intValue() == 1) {
                // Preference branches only store the path under the key for their type, then fall
                // through to the finish() after the chain. For example, type 9 stores it under
                // KEY_CALL_ME and the activity closes.
                AppPreferences.saveString(this, AppPreferences.KEY_EDIT_AVATAR_STORY, savedPath);

            } else if (this.sourceType != null && this.sourceType.intValue() == 3) {
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_CONTACT, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 5) {
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_AVATAR_GROUP, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 6) {
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_MY_STORY, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 7) {
                AppPreferences.saveString(this, AppPreferences.KEY_MY_ADD_STORY, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 9) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_ME, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 10) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 11) {
                nextIntent = new Intent(this, MessengerGroupActivity.class);
                nextIntent.putExtra("PATH_FILE", savedPath);
                startActivity(nextIntent);
                finish();
                return;
            } else if (this.sourceType != null && this.sourceType.intValue() == 12) {
                AppPreferences.saveString(this, AppPreferences.KEY_MY_ADD_AVATAR, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 13) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND1, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 14) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND2, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 15) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND3, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 16) {
                AppPreferences.saveString(this, AppPreferences.KEY_CALL_FRIEND4, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 8) {
                // Types 8, 17 and 25 return the path through setResult instead. Type 8 wraps it in
                // a Bundle under KEY_PATH_AVATAR; 17 and 25 put it as a plain extra under their
                // own keys.
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(AppPreferences.KEY_PATH_AVATAR, savedPath);
                result.putExtras(bundle);
                setResult(Activity.RESULT_OK, result);


            } else if (this.sourceType != null && this.sourceType.intValue() == 17) {
                Intent result = new Intent();
                result.putExtra(AppPreferences.KEY_CHANGE_IMAGE, savedPath);
                setResult(Activity.RESULT_OK, result);
            } else if (this.sourceType != null && this.sourceType.intValue() == 18) {
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_STORY, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 19) {
                AppPreferences.saveString(this, AppPreferences.KEY_UPDATE_STORY, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 20) {
                AppPreferences.saveString(this, AppPreferences.KEY_UPDATE_IMAGE_GROUP, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 21) {
                AppPreferences.saveString(this, AppPreferences.KEY_CHANGE_IMAGE_MESS, savedPath);
            } else if (this.sourceType != null && this.sourceType.intValue() == 22) {
                AppPreferences.saveString(this, AppPreferences.KEY_SETTING_AVATAR_GROUP, savedPath);
            }
            else if (this.sourceType != null && this.sourceType.intValue() == 25) {
                Intent result = new Intent();
                result.putExtra(AppPreferences.KEY_ADD_AVATAR_FRIEND, savedPath);
                setResult(Activity.RESULT_OK, result);
            } else {
                // Any type not listed here, for example 4 or 23, returns without finishing. The
                // gallery stays open and no screen receives the path.
                return;
            }
            // Reached by every preference and setResult branch. A result set above is delivered to
            // the caller when the activity finishes.
            finish();
        }
    }

    /**
     * Leaves the gallery. Type 2 first reopens MessengerActivity and type 11 first reopens
     * MessengerGroupActivity; every type then finishes. The back key and the back button share
     * this method, so both behave the same way.
     */
    private void navigateBack() {
        Intent intent ;
        if (this.sourceType != null) {
            if (this.sourceType == 2) {
                intent = new Intent(this, MessengerActivity.class);
                startActivity(intent);
            } else if (this.sourceType == 11) {
                intent = new Intent(this, MessengerGroupActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onClick(View view) {
        // Only the back button is acted on, and initView registers this listener on that view
        // alone.
        if (view != null && view.getId() == R.id.mImgBack) {
            navigateBack();
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        setContentView(R.layout.activity_gallery);
        TabLayout tabLayout = (TabLayout) findCachedView(R.id.tabLayout);
        // Two tabs, matching the two pages from GalleryPagerAdapter.getCount, so a tab index
        // equals its page index.
        tabLayout.addTab(tabLayout.newTab().setText("Image").setIcon(R.drawable.ic_icon));
        tabLayout.addTab(tabLayout.newTab().setText("Album").setIcon(R.drawable.ic_album));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        this.fragmentManager = getSupportFragmentManager();
        findCachedView(R.id.mImgBack).setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing TYPE extra defaults to 0, which sends a camera capture to PreviewActivity.
            this.sourceType = Integer.valueOf(intent.getIntExtra("TYPE", 0));
        }
        this.adapter = new GalleryPagerAdapter( this, this.fragmentManager, this.albums, this.allImages, this.sourceType.intValue());
        checkStoragePermission();
        ViewPager viewPager = (ViewPager) findCachedView(R.id.viewPager);
        // This listener and the next one keep the selected tab and the shown page in step in both
        // directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Returning to the first page always rebuilds the adapter with every image and
                // the screen's source type, undoing a bucket selection.
                if (position == 0) {
                    GalleryActivity.this.setAdapter(new GalleryPagerAdapter(GalleryActivity.this, GalleryActivity.this.getPagerFragmentManager(), GalleryActivity.this.getAlbums(), GalleryActivity.this.getAllImages(), GalleryActivity.this.sourceType.intValue()));
                    ViewPager viewPager = (ViewPager) GalleryActivity.this.findCachedView(R.id.viewPager);
                    if (viewPager != null) {
                        viewPager.setAdapter(GalleryActivity.this.getAdapter());
                    }
                }
            }
        });
    }

    public final ArrayList<Album> getAlbums() {
        return this.albums;
    }

    /**
     * Only replaces the field; the caller must also set the new adapter on the ViewPager.
     */
    public final void setAdapter(GalleryPagerAdapter galleryPagerAdapter) {
        this.adapter = galleryPagerAdapter;
    }
}
