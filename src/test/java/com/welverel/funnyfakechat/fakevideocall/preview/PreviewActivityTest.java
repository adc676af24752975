/*
 * Robolectric tests of the crop preview. The first follows the avatar path from Home through the
 * gallery to PreviewActivity and runs the save inline. It then checks the cropped file's size, the
 * stored path, the "Me" user row and Home's avatar views. The second puts a bitmap in the
 * PhotoView and sends it synthetic touch events, measuring the image through its matrix to check
 * that a pinch scales it and that a pan stops where the image still covers the crop window.
 */
package com.welverel.funnyfakechat.fakevideocall.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivityTest;
import com.welverel.funnyfakechat.fakevideocall.gallery.MediaStoreRule;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay.CropEdge;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview.PhotoView;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 4: Home's avatar, through the gallery (TYPE 0) and the crop preview, back on Home. */
public class PreviewActivityTest extends AppTestBase {
    @Rule
    public MediaStoreRule media = new MediaStoreRule();

    @After
    public void tearDown() {
        // overrideExecutor changes a static executor, so it is reset after each test to keep it
        // from reaching the next one.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void homeAvatarIsPickedCroppedAndSavedForMe() throws Exception {
        String picture = media.add("Camera", "me.png");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.mRlAvatar).performClick();
        Intent toGallery = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the single added image, as the PATH_FILE check shows.
        GalleryActivityTest.tap(gallery, 1);
        Intent toPreview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(picture, toPreview.getStringExtra("PATH_FILE"));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Running AsyncTask work on the calling thread lets the save finish inside the click
        // below; the idle that follows runs what it posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        preview.findViewById(R.id.mTvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The crop window's area is saved, stored as SAVE_AVATAR and set on the "Me" row.
        String saved = AppPreferences.loadString(AppPreferences.KEY_SAVE_AVATAR, app);
        Bitmap avatar = BitmapFactory.decodeFile(saved);
        // The saved bitmap has the crop window's size, not the source image's.
        assertEquals((int) CropEdge.cropWidth(), avatar.getWidth());
        assertEquals((int) CropEdge.cropHeight(), avatar.getHeight());
        int idMe = AppPreferences.loadInt(AppPreferences.KEY_ID_ME, app);
        assertEquals(saved, db.queryUsers("Select * from tblUser where id_User = " + idMe).get(0).getAvatar());
        assertEquals(HomeActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        home.restart().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.mYourAvatar).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.mImgAddAvatar).getVisibility());
    }

    @Test
    public void pictureZoomsAndPansButAlwaysCoversTheCropWindow() {
        // Built with no intent, so the bitmap is set by hand below.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoView photo = preview.findViewById(R.id.mImgPreview);
        photo.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        RectF crop = new RectF(CropEdge.LEFT.getValue(), CropEdge.TOP.getValue(), CropEdge.RIGHT.getValue(), CropEdge.BOTTOM.getValue());
        // The 400 by 300 bitmap is fitted so its height equals the crop window's; its fitted width
        // is the base for the zoom check.
        float fitted = imageRect(photo).width();
        assertEquals(crop.height(), imageRect(photo).height(), 0.5F);

        // Two fingers spread from 250 px apart to 500 around the same centre: twice the size.
        float y = crop.centerY();
        touch(photo, MotionEvent.ACTION_DOWN, 0, new float[]{60, y});
        // Pointer index 1 is shifted into the action so this down event names the second finger.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, new float[]{60, y, 260, y});
        touch(photo, MotionEvent.ACTION_MOVE, 20, new float[]{35, y, 285, y});
        // The fingers go from 200 px apart to 250 and then to 500, centred on x 160; the expected
        // factor 500 / 250 = 2 means the span at the first move is the reference.
        touch(photo, MotionEvent.ACTION_MOVE, 30, new float[]{-90, y, 410, y});
        touch(photo, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, new float[]{-90, y, 410, y});
        touch(photo, MotionEvent.ACTION_UP, 50, new float[]{-90, y});
        assertEquals(2 * fitted, imageRect(photo).width(), 1.0F);

        // A drag far past the image's edge stops where the image still covers the window.
        touch(photo, MotionEvent.ACTION_DOWN, 60, new float[]{100, y});
        // The drag moves 800 px right and 900 px down, far beyond the image, so the image is held
        // with its left and top edges on the crop window's.
        touch(photo, MotionEvent.ACTION_MOVE, 70, new float[]{900, y + 900});
        touch(photo, MotionEvent.ACTION_UP, 80, new float[]{900, y + 900});
        RectF image = imageRect(photo);
        assertTrue(image.contains(crop));
        assertEquals(crop.left, image.left, 0.5F);
        assertEquals(crop.top, image.top, 0.5F);
    }

    private static RectF imageRect(PhotoView photo) {
        // Maps the drawable's intrinsic bounds through the image matrix, giving the area where the
        // picture is drawn.
        RectF rect = new RectF(0, 0, photo.getDrawable().getIntrinsicWidth(), photo.getDrawable().getIntrinsicHeight());
        photo.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static void touch(View view, int action, long time, float[] xy) {
        // Each x, y pair is one pointer, and pointer ids equal their indexes.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event uses down time 0, and the given event time orders the sequence.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
