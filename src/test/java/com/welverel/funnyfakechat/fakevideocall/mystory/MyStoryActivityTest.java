/*
 * A Robolectric test of the own-story flow from Home through MyStoryActivity and GalleryActivity,
 * where each activity is built by hand from the intent the previous one started. MediaStoreRule
 * adds two images, and pickAndSave runs the whole flow once per image. The assertions check that
 * the first save creates one "Your Story" user row whose id is kept in preferences. They then
 * check that the second save updates that row instead of adding another.
 */
package com.welverel.funnyfakechat.fakevideocall.mystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivityTest;
import com.welverel.funnyfakechat.fakevideocall.gallery.MediaStoreRule;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Job 5: own story from Home's panel, picked in the gallery (TYPE 19), saved, then updated. */
public class MyStoryActivityTest extends AppTestBase {
    @Rule
    public MediaStoreRule media = new MediaStoreRule();

    @Test
    public void ownStoryIsSavedAsANewRowThenUpdatedAndShownOnHome() throws Exception {
        // add stores an image under the album and returns its path, which the saved rows are
        // compared with.
        String first = media.add("Camera", "first.png");
        String second = media.add("Camera", "second.png");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // Gallery position 1 yields the first added image and position 2 the second, as the story
        // paths asserted below show.
        pickAndSave(home, 1);
        int idStory = AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, app);
        ArrayList<StoryEntry> rows = db.queryUsers("Select * from tblUser where name = 'Your Story'");
        assertEquals(1, rows.size());
        assertEquals(idStory, rows.get(0).getUserId());
        assertEquals(first, rows.get(0).getStory());
        assertEquals(first, rows.get(0).getAvatar());
        assertEquals(first, AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, app));

        pickAndSave(home, 2);
        rows = db.queryUsers("Select * from tblUser where name = 'Your Story'");
        assertEquals(1, rows.size());
        assertEquals(second, rows.get(0).getStory());

        // Home's strip: the "Your Story" tile, then the saved story.
        RecyclerView strip = home.get().findViewById(R.id.mRcvFriend);
        // Two items: the "Your Story" tile and the one saved story, since the second save updated
        // the same row.
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    /** Home panel → MyStoryActivity → gallery (TYPE 19) → the image at the position → Save. */
    private void pickAndSave(ActivityController<HomeActivity> home, int position) {
        home.get().findViewById(R.id.mLnAdd).performClick();
        home.get().findViewById(R.id.mLnMyStory).performClick();
        Intent toMyStory = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped while the story screen covers it; the restart and resume at
        // the end let it reload.
        home.pause().stop();
        ActivityController<MyStoryActivity> controller = Robolectric.buildActivity(MyStoryActivity.class, toMyStory).setup();
        MyStoryActivity myStory = controller.get();
        // Save stays disabled until an image has been picked.
        assertFalse(myStory.findViewById(R.id.mTvSave).isEnabled());

        myStory.findViewById(R.id.mLnSelectImage).performClick();
        Intent toGallery = shadowOf(myStory).getNextStartedActivity();
        assertEquals(19, toGallery.getIntExtra("TYPE", 0));
        // The story screen is paused while the gallery runs; resuming it, with no result intent
        // delivered, is enough to enable Save.
        controller.pause();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        // Idling lets the gallery load its list before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        GalleryActivityTest.tap(gallery, position);
        assertTrue(gallery.isFinishing());

        controller.resume();
        assertTrue(myStory.findViewById(R.id.mTvSave).isEnabled());
        myStory.findViewById(R.id.mTvSave).performClick();
        assertTrue(myStory.isFinishing());
        home.restart().resume();
    }
}
