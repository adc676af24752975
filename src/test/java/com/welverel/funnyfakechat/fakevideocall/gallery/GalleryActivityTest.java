/*
 * Runs the gallery screen under Robolectric against a fake media store that starts with four
 * images in two albums: a.png and b.png under Camera, c.png and d.png under Trips. Each test
 * grants or refuses the storage and camera permissions, either through Dexter's own activity or
 * through the platform request, and then taps tiles of the grid or albums. It then checks where
 * the chosen image path ends up. open builds the screen for a TYPE extra, tap and grid find and
 * click a tile, and destination reports whether a path landed in a preference, an extra of the
 * next screen, or the result intent. Work the gallery posts to the main looper runs only when the
 * test idles it.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.tab.AlbumAdapter;
import com.welverel.funnyfakechat.fakevideocall.gallery.tab.GalleryAdapter;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Job 15: the gallery lists the media store and routes a picked or captured image by TYPE. */
public class GalleryActivityTest extends AppTestBase {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh rule with an empty
     * row list. The rule's before() registers the provider ahead of setUp.
     */
    @Rule
    public MediaStoreRule media = new MediaStoreRule();

    /**
     * These hold the paths that add returns, so a test can check which image a tap sent on.
     */
    private String cameraA;
    private String tripC;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps its request in a static for the whole process; a request another test left
        // unanswered would refuse every later one.
        Field dexterInstance = Dexter.class.getDeclaredField("instance");
        // The static is reached by reflection and set to null, so the next Dexter call starts with
        // no instance.
        dexterInstance.setAccessible(true);
        dexterInstance.set(null, null);
        // The rows are served in the order they are added, and the tests expect the first image
        // tile to be a.png.
        cameraA = media.add("Camera", "a.png");
        media.add("Camera", "b.png");
        tripC = media.add("Trips", "c.png");
        media.add("Trips", "d.png");
    }

    @Test
    public void storagePermissionIsAskedThroughDexterAndGrantingListsImagesAndAlbums() throws Exception {
        // Screens holds only e.png, which gives the single-image album counted below.
        media.add("Screens", "e.png");
        // Storage is not granted yet, so setup starts Dexter's activity instead of listing the
        // images.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());

        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // Robolectric's started-activity queue is shared across activities. This drops the
        // permission request Dexter just started, so later checks of the queue see only what the
        // gallery starts in answer.
        shadowOf(dexter).clearNextStartedActivities();
        // The grant goes into the shadow application before the callback, so a permission check
        // made after the result finds it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request code is read back from Dexter's last request so that the result matches the
        // request it has pending.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // The camera tile and five images; three albums, one of them with a single image.
        assertEquals(6, grid(gallery, GalleryAdapter.class).getAdapter().getItemCount());
        assertEquals(3, grid(gallery, AlbumAdapter.class).getAdapter().getItemCount());
    }

    @Test
    public void storageRefusedForGoodOpensTheSettingsScreen() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Intent ask = shadowOf(gallery).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        shadowOf(dexter).clearNextStartedActivities();
        // The storage permission is denied and never granted in the shadow application.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void typeSurvivesTheAlbumTabAndAnAlbumSwitch() {
        // Storage is granted before the screen opens, so the images are listed with no Dexter
        // step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = open(19);
        TabLayout tabs = gallery.findViewById(R.id.tabLayout);

        // Album tab and back: the image page is rebuilt, still with TYPE 19.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        // Idling lets the rebuilt image page bind its tiles before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        tap(gallery, 1);
        // With TYPE 19, a tapped image's path is stored under KEY_UPDATE_STORY.
        assertEquals(cameraA, AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, app));

        // Album tab, tap the second album: its images only, still with TYPE 19.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the second album row, which the assertion below expects to be Trips.
        grid(gallery, AlbumAdapter.class).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.albumImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This count is the camera tile plus c.png and d.png.
        assertEquals(3, grid(gallery, GalleryAdapter.class).getAdapter().getItemCount());
        tap(gallery, 1);
        assertEquals(tripC, AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, app));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pagesComeBackWithTheirTypeAfterARotation() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // recreate destroys the activity and builds it again with the same intent, as a rotation
        // does.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("TYPE", 19)).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        GalleryActivity gallery = controller.get();
        // This count is the camera tile plus the four images from setUp.
        assertEquals(5, grid(gallery, GalleryAdapter.class).getAdapter().getItemCount());
        tap(gallery, 1);
        assertEquals(cameraA, AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, app));
    }

    @Test
    public void cameraPictureGoesWhereATappedImageGoesForEveryType() {
        // Both permissions are granted, so the camera tile goes straight to the capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        for (int type = 0; type <= 25; type++) {
            if (type == 4 || type == 23 || type == 24) {
                continue; // no camera: TYPE 4's tile opens the group screen itself, 23 and 24 do nothing
            }
            // Each TYPE gets two fresh screens, one for the tap and one for the capture. open
            // clears the Fake_Mess preferences each time, so the capture's check cannot find the
            // path the tap stored.
            GalleryActivity tapped = open(type);
            tap(tapped, 1);
            String tapDestination = destination(tapped, "a.png");

            GalleryActivity captured = open(type);
            tap(captured, 0);
            Intent capture = shadowOf(captured).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // A capture returns a small bitmap under the "data" extra. The test then looks for the
            // text "fake_mess" in the path the gallery stores for it.
            shadowOf(captured).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));

            assertNotNull("TYPE " + type, tapDestination);
            // The descriptions compare the kind of destination, the screen and the key. For
            // example, "preference X" must equal "preference X", so the capture has to use the
            // same route as a tap.
            assertEquals("TYPE " + type, tapDestination, destination(captured, "fake_mess"));
        }
    }

    @Test
    public void cameraRefusedForGoodIsRetriedAfterTheSettingsScreen() {
        // Only storage is granted, so the camera tile triggers the platform permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = open(0);
        tap(gallery, 0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gallery).getNextStartedActivity().getAction());
        // The camera is denied. The gallery then shows a dialog whose positive button opens the
        // app details settings.
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(gallery).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        // The camera is granted while the settings screen is up. Settings then returns
        // RESULT_CANCELED with no data, and the gallery is expected to ask again and start the
        // capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(gallery).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    /**
     * commit writes at once, so the Fake_Mess preferences are empty before the activity starts.
     * Mode 0 is MODE_PRIVATE.
     */
    private GalleryActivity open(int type) {
        app.getSharedPreferences("Fake_Mess", 0).edit().clear().commit();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(app, GalleryActivity.class).putExtra("TYPE", type)).setup().get();
        // Idling lets the screen list the media store and lay out the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Taps a tile of the image grid: 0 is the camera tile, 1 the first image. */
    public static void tap(Activity gallery, int position) {
        // findViewHolderForAdapterPosition returns null for a tile that is not laid out, and the
        // click then throws.
        grid(gallery, GalleryAdapter.class).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search starts at the view pager, and the test fails when no list with that adapter class
     * is found.
     */
    static RecyclerView grid(Activity gallery, Class<?> adapterClass) {
        RecyclerView found = find(gallery.findViewById(R.id.viewPager), adapterClass);
        assertNotNull(found);
        return found;
    }

    /**
     * The search is depth-first and returns the first match in child order. The adapter class
     * tells the image grid apart from the album list when both pages are alive.
     */
    private static RecyclerView find(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        // The loop condition also tests instanceof ViewGroup, so a plain view ends the search of
        // that branch at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Where a path containing the text went: a preference, an extra of the next screen, or the result. */
    private String destination(GalleryActivity gallery, String text) {
        // Preferences are checked first, so a path that is both stored and passed on is reported
        // as "preference KEY".
        for (Map.Entry<String, ?> entry : app.getSharedPreferences("Fake_Mess", 0).getAll().entrySet()) {
            if (String.valueOf(entry.getValue()).contains(text)) {
                return "preference " + entry.getKey();
            }
        }
        Intent next = shadowOf(gallery).getNextStartedActivity();
        Intent result = shadowOf(gallery).getResultIntent();
        // A started screen wins over the result intent when both exist.
        Intent carrier = next != null ? next : result;
        if (carrier == null || carrier.getExtras() == null) {
            return null;
        }
        Bundle extras = carrier.getExtras();
        for (String key : extras.keySet()) {
            if (String.valueOf(extras.get(key)).contains(text)) {
                // getShortClassName drops the package prefix. The answer reads as "screen" plus
                // that name, or "result", followed by the extra's key.
                return (next != null ? "screen " + next.getComponent().getShortClassName() : "result") + " " + key;
            }
        }
        return null;
    }
}
