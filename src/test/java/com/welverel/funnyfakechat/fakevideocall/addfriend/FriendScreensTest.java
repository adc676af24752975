/*
 * Drives the add-friend and edit-friend screens the way a user reaches them from Home, and checks
 * the tblUser rows they write. No picture is picked in a real gallery. Each test asserts that the
 * Gallery was started with the expected TYPE, writes the path the Gallery would store into
 * AppPreferences, and pauses and resumes the screen so that it reads that key. Saved rows are read
 * back through the ChatDataManager from AppTestBase, and Home is restarted to check that it shows
 * the new friend.
 */
package com.welverel.funnyfakechat.fakevideocall.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: add a story friend from Home's panel, edit one from the friend popup. */
public class FriendScreensTest extends AppTestBase {
    @Test
    public void addFriendFromHomePanelSavesTheUserRowThatHomeThenShows() {
        // Home is set up first so that the intent its add entry sends can be taken from its shadow
        // and replayed.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.mLnAdd).performClick();
        home.get().findViewById(R.id.mLnAddFriend).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Home is paused and stopped as it would be under the new screen, so the later
        // restart().resume() makes it reload its strip.
        home.pause().stop();
        ActivityController<AddFriendActivity> controller = Robolectric.buildActivity(AddFriendActivity.class, next).setup();
        AddFriendActivity add = controller.get();
        TextView save = add.findViewById(R.id.mTvSave);
        // Save is disabled on a blank form, and once the avatar, story, switches and name below
        // are set it must be enabled.
        assertFalse(save.isEnabled());

        // Avatar through the gallery (TYPE 12), story through the gallery (TYPE 7).
        add.findViewById(R.id.mImgAvatar).performClick();
        assertGallery(add, 12);
        AppPreferences.saveString(app, AppPreferences.KEY_MY_ADD_AVATAR, "/sdcard/anna.png");
        ((SwitchCompat) add.findViewById(R.id.mSwitchStory)).setChecked(true);
        add.findViewById(R.id.mRLUpload).performClick();
        assertGallery(add, 7);
        AppPreferences.saveString(app, AppPreferences.KEY_MY_ADD_STORY, "/sdcard/story.png");
        // Pausing and resuming is how the screen picks up the two paths stored in prefs, as it
        // would after the Gallery returns.
        controller.pause().resume();
        ((SwitchCompat) add.findViewById(R.id.mSwitchActive)).setChecked(true);
        ((EditText) add.findViewById(R.id.mEdNameFriend)).setText("Anna Lee");
        assertTrue(save.isEnabled());
        assertBackgroundTapHidesKeyboard(add, R.id.mRlAddFriend);
        save.performClick();

        assertTrue(add.isFinishing());
        // A friend added here is stored with friend type 0, unlike the contacts in
        // ContactActivityTest, which are stored with 1.
        StoryEntry row = db.queryUsers("Select * from tblUser where name = 'Anna Lee'").get(0);
        assertEquals(0, row.getFriendType());
        assertEquals("/sdcard/anna.png", row.getAvatar());
        assertEquals("/sdcard/story.png", row.getStory());
        assertEquals(1, row.getActiveStatus());
        home.restart().resume();
        RecyclerView strip = home.get().findViewById(R.id.mRcvFriend);
        // The strip counts one more item than there are friends, and the edit test below likewise
        // finds its only friend at position 1.
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void addFriendRefusesNamesOutsideThreeToTwentyNineCharactersWithTheNotice() {
        // The avatar is stored before the screen is built, so the name is the only thing that can
        // make save refuse.
        AppPreferences.saveString(app, AppPreferences.KEY_MY_ADD_AVATAR, "/sdcard/anna.png");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText name = add.findViewById(R.id.mEdNameFriend);
        // Both "  ab  " and a 30-character name are refused with noti_text, and the first shows
        // that surrounding spaces do not count toward the three-character minimum.
        for (String refused : new String[]{"  ab  ", "abcdefghijabcdefghijabcdefghij"}) {
            name.setText(refused);
            add.findViewById(R.id.mTvSave).performClick();
            assertEquals(add.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());
        // queryUsers returns null when no row matches, so this proves that no friend of type 0 was
        // written.
        assertNull(db.queryUsers("Select * from tblUser where type_friend = 0"));
    }

    @Test
    public void editFriendFromThePopupLoadsTheRowAndSavesTheChanges() {
        StoryEntry friend = new StoryEntry();
        friend.setName("Anna");
        friend.setAvatar("/sdcard/anna.png");
        friend.setStory("/sdcard/story.png");
        friend.setActiveStatus(1);
        // The friend is inserted without a friend type, and the save at the end must leave the
        // type at 0.
        int id = db.insertUser(friend);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.mRcvFriend);
        // Measuring and laying out the strip by hand makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition does not return null.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        // Position 1 holds the inserted friend, and tapping its picture opens Home's menu popup,
        // whose edit entry starts EditFriendActivity.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mImgFriend).performClick();
        home.getMenuPopup().getContentView().findViewById(R.id.mLayoutEdit).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ActivityController<EditFriendActivity> controller = Robolectric.buildActivity(EditFriendActivity.class, next).setup();
        EditFriendActivity edit = controller.get();
        EditText name = edit.findViewById(R.id.mEditName);
        // The form is filled from the stored row: the name and both switches match what was
        // inserted.
        assertEquals("Anna", name.getText().toString());
        assertTrue(((SwitchCompat) edit.findViewById(R.id.mSwitchActiveEdit)).isChecked());
        assertTrue(((SwitchCompat) edit.findViewById(R.id.mSwitchStoryEdit)).isChecked());

        // New avatar (TYPE 1) and new story (TYPE 18) come back from the gallery through prefs.
        edit.findViewById(R.id.mRlAvatarEdit).performClick();
        assertGallery(edit, 1);
        // The avatar and the story come back under their own keys and are read by the pause and
        // resume below.
        AppPreferences.saveString(app, AppPreferences.KEY_EDIT_AVATAR_STORY, "/sdcard/annie.png");
        edit.findViewById(R.id.mLnEdit).performClick();
        assertGallery(edit, 18);
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_STORY, "/sdcard/story2.png");
        controller.pause().resume();
        name.setText("Annie");
        assertBackgroundTapHidesKeyboard(edit, R.id.mRlAddFriendEdit);
        ((SwitchCompat) edit.findViewById(R.id.mSwitchActiveEdit)).setChecked(false);
        edit.findViewById(R.id.mTvSave).performClick();

        assertTrue(edit.isFinishing());
        StoryEntry row = db.getUsersById(id).get(0);
        assertEquals("Annie", row.getName());
        assertEquals("/sdcard/annie.png", row.getAvatar());
        assertEquals("/sdcard/story2.png", row.getStory());
        assertEquals(0, row.getActiveStatus());
        assertEquals(0, row.getFriendType());
    }

    private void assertBackgroundTapHidesKeyboard(android.app.Activity activity, int root) {
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown against the root first, so the assertion proves that the tap on
        // the background hid it.
        keyboard.showSoftInput(activity.findViewById(root), 0);
        activity.findViewById(root).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /**
     * Reads the next started activity, so each call must directly follow the click that opened the
     * Gallery; TYPE reads as 0 when the extra is absent.
     */
    private static void assertGallery(android.app.Activity activity, int type) {
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(type, gallery.getIntExtra("TYPE", 0));
    }
}
