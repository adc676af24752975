/*
 * Before each test, builds one group conversation with two linked members and stores its avatar,
 * name and id in AppPreferences. The tests then drive EditGroupActivity and EditMemberActivity
 * against that group. Pictures come back in two ways: the group picture through prefs plus a pause
 * and resume, and a member picture through an activity result. The helpers measure and lay out
 * RecyclerViews by hand so rows can be reached by adapter position, and membersScreen keeps the
 * controller of the most recent members screen for lifecycle calls.
 */
package com.welverel.funnyfakechat.fakevideocall.editgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 13: edit a group from its chat, and edit its members. */
public class EditGroupTest extends AppTestBase {
    /**
     * Holds both members' picture paths joined by "()", and openMembers expects EditGroupActivity
     * to pass this exact string on as AVATAR_CON.
     */
    private static final String AVATAR = "/sdcard/carl.png()/sdcard/dora.png";

    private int idCon;
    private int idCarl;
    private int idDora;
    /**
     * Set by openMembers so that a test can pause and resume the members screen it is clicking on.
     */
    private ActivityController<EditMemberActivity> membersScreen;

    @Before
    public void setUp() {
        // A group as InfoGroupActivity1 saves it, and what the chat list stores before opening it.
        SettingsData group = new SettingsData();
        group.setName("Carl, Dora");
        group.setColor("#0381FC");
        // Stored with the like emoji, and aNewColourKeepsAStoredEmojiThatIsNotTheLike replaces it
        // before opening the screen.
        group.setLikeIcon(R.drawable.ic_emoji_like);
        group.setAvatar(AVATAR);
        group.setType(1);
        group.setAudioTime("0:19");
        group.setConversationTime("TODAY AT 9:00");
        // The tests assert that a plain rename keeps firstMessageAdded at 1 and that a new
        // conversation time resets it to 0.
        group.setFirstMessageAdded(1);
        idCon = db.insertConversation(group);
        // Members are added after the conversation exists, because each link row needs idCon.
        idCarl = addMember("Carl", "/sdcard/carl.png");
        idDora = addMember("Dora", "/sdcard/dora.png");
        // MessengerGroupActivity is built below with no extras, so these keys are the only way it
        // can know which group is open.
        AppPreferences.saveString(app, AppPreferences.KEY_PATH_AVATAR, AVATAR);
        AppPreferences.saveString(app, AppPreferences.KEY_NAME_CON, "Carl, Dora");
        AppPreferences.saveInt(AppPreferences.KEY_ID_CON, idCon, app);
    }

    @Test
    public void editGroupFromTheChatSavesNamePictureColourEmojiAndTime() {
        MessengerGroupActivity chat = Robolectric.buildActivity(MessengerGroupActivity.class).setup().get();
        chat.findViewById(R.id.mBtnInformation).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        // The information button must pass the group id as ID_CON, and the default of -1 makes an
        // absent extra fail the check.
        assertEquals(idCon, next.getIntExtra("ID_CON", -1));
        ActivityController<EditGroupActivity> controller = Robolectric.buildActivity(EditGroupActivity.class, next).setup();
        EditGroupActivity edit = controller.get();
        assertEquals("Carl, Dora", ((EditText) edit.findViewById(R.id.mEdNameGroup)).getText().toString());

        // The picture comes back from the gallery (TYPE 20) through UPDATE_IMAGE_GROUP.
        edit.findViewById(R.id.mImgGroup).performClick();
        assertEquals(20, shadowOf(edit).getNextStartedActivity().getIntExtra("TYPE", 0));
        AppPreferences.saveString(app, AppPreferences.KEY_UPDATE_IMAGE_GROUP, "/sdcard/team.png");
        // The resume reads UPDATE_IMAGE_GROUP into the form.
        controller.pause().resume();
        edit.findViewById(R.id.mLnEditColor).performClick();
        // Position 8 of the colour grid must be stored as #FA3B4B, and position 1 of the emoji
        // grid as ic_emoji_ok_hand.
        pickInDialog(8);
        edit.findViewById(R.id.mLnEditEmoji).performClick();
        pickInDialog(1);
        edit.findViewById(R.id.mLnCoversationGroup).performClick();
        // The conversation-time dialog takes free text, which is stored exactly as typed.
        Dialog time = ShadowDialog.getLatestDialog();
        ((EditText) time.findViewById(R.id.mEditConversationTime)).setText("YESTERDAY AT 8:00");
        time.findViewById(R.id.mTvCreateConver).performClick();
        ((EditText) edit.findViewById(R.id.mEdNameGroup)).setText("Team Chat");
        edit.findViewById(R.id.mTvSave).performClick();

        assertTrue(edit.isFinishing());
        SettingsData group = db.getConversationsById(idCon).get(0);
        assertEquals("Team Chat", group.getName());
        assertEquals("/sdcard/team.png", group.getAvatar());
        assertEquals("#FA3B4B", group.getColor());
        assertEquals(R.drawable.ic_emoji_ok_hand, group.getLikeIcon());
        assertEquals("YESTERDAY AT 8:00", group.getConversationTime());
        // Setting a conversation time clears firstMessageAdded to 0, whereas the rename-only save
        // in the third test keeps it at 1.
        assertEquals(0, group.getFirstMessageAdded());
    }

    @Test
    public void editMembersSetsTheGroupPictureRenamesRepicturesAddsAndRemovesThenSavesUsersLinksNameAndPicture() {
        // Row 0 of the members list is the "Me" entry, so Carl and Dora sit at positions 1 and 2.
        EditMemberActivity members = openMembers();
        // The members screen shows the current group name as the hint of the name field, not as
        // its text.
        assertEquals("Carl, Dora", ((EditText) members.findViewById(R.id.mEdNameFriend)).getHint().toString());

        // The group picture comes back from the gallery (TYPE 22) through SETTING_AVATAR_GROUP.
        members.findViewById(R.id.mRlAvatarGroup).performClick();
        Intent gallery = shadowOf(members).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(22, gallery.getIntExtra("TYPE", 0));
        AppPreferences.saveString(app, AppPreferences.KEY_SETTING_AVATAR_GROUP, "/sdcard/team.png");
        // Resuming the controller saved by openMembers makes the screen read SETTING_AVATAR_GROUP.
        membersScreen.pause().resume();
        // Carl: new name, new picture (TYPE 17, a result), active.
        row(members, 1).findViewById(R.id.mImgFriendGroup).performClick();
        ((EditText) members.findViewById(R.id.nameFriend)).setText("Carlos");
        // The path comes back as an activity result under KEY_CHANGE_IMAGE, not through prefs.
        pickPicture(members, "/sdcard/carlos.png");
        ((SwitchCompat) members.findViewById(R.id.mSwitchGroup)).setChecked(true);
        // A new member: add, a last-seen time before there is one to take it, picture, time, name.
        members.findViewById(R.id.btnAdd).performClick();
        // A time set before the new member has a picture or a name must not block a later time
        // from being taken, because Eve must end with 42, not 7.
        setLastTime(members, "7");
        pickPicture(members, "/sdcard/eve.png");
        setLastTime(members, "42");
        ((EditText) members.findViewById(R.id.nameFriend)).setText("Eve");
        // Dora is removed.
        row(members, 2).findViewById(R.id.mImgDelete).performClick();
        // One save must write Carl's edits, delete Dora, insert and link Eve, and rename the
        // group.
        members.findViewById(R.id.mTvSave).performClick();

        assertTrue(members.isFinishing());
        StoryEntry carl = db.getUsersById(idCarl).get(0);
        assertEquals("Carlos", carl.getName());
        assertEquals("/sdcard/carlos.png", carl.getAvatar());
        assertEquals(1, carl.getActiveStatus());
        // Removing a member deletes the user row itself, not just the link to the group.
        assertTrue(db.getUsersById(idDora).isEmpty());
        // The join lists the users linked to this conversation: exactly two must remain, and the
        // second must be Eve.
        ArrayList<StoryEntry> linked = db.queryUsers("Select tblUser.* from tblUser, tblUser_Conversation"
                + " where tblUser.id_User = tblUser_Conversation.id_User AND tblUser_Conversation.id_Con = " + idCon);
        assertEquals(2, linked.size());
        assertEquals("Eve", linked.get(1).getName());
        assertEquals(1, linked.get(1).getFriendType());
        // Eve is stored with friend type 1 and a numeric last time of 42, taken from the second
        // dialog.
        assertEquals(42, linked.get(1).getLastTime());
        SettingsData group = db.getConversationsById(idCon).get(0);
        // No group name was typed, so the stored name is built from the members' names joined by
        // ", ".
        assertEquals("Carlos, Eve", group.getName());
        assertEquals("/sdcard/team.png", group.getAvatar());
        // The group picture key is removed once the save has used it.
        assertNull(AppPreferences.loadString(AppPreferences.KEY_SETTING_AVATAR_GROUP, app));
    }

    @Test
    public void shortNamesAndTooFewMembersAreRefusedAndARenameKeepsTheTimeRowFlag() {
        // Built directly from an intent carrying ID_CON, without going through the chat screen.
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("ID_CON", idCon)).setup().get();
        ((EditText) edit.findViewById(R.id.mEdNameGroup)).setText(" ab ");
        edit.findViewById(R.id.mTvSave).performClick();
        // A group name that is two characters once trimmed is refused with noti_text, and the
        // screen stays open.
        assertEquals(edit.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.mEdNameGroup)).setText("Team Chat");
        edit.findViewById(R.id.mTvSave).performClick();
        assertEquals("Team Chat", db.getConversationsById(idCon).get(0).getName());
        // Only the name changed, so firstMessageAdded stays at 1.
        assertEquals(1, db.getConversationsById(idCon).get(0).getFirstMessageAdded());

        EditMemberActivity members = openMembers();
        row(members, 1).findViewById(R.id.mImgFriendGroup).performClick();
        ((EditText) members.findViewById(R.id.nameFriend)).setText("Al");
        // Earlier toasts are cleared so that the assertion sees only the toast from this save.
        ShadowToast.reset();
        members.findViewById(R.id.mTvSave).performClick();
        // "Al" is too short for a member name, so the save is refused and nothing is written.
        assertEquals(members.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        // Removing Dora leaves one member besides "Me": save is switched off.
        row(members, 2).findViewById(R.id.mImgDelete).performClick();
        assertFalse(members.findViewById(R.id.mTvSave).isEnabled());
        assertFalse(members.isFinishing());
        // Neither the refused save nor the removal changed the stored group name or Carl's name.
        assertEquals("Team Chat", db.getConversationsById(idCon).get(0).getName());
        assertEquals("Carl", db.getUsersById(idCarl).get(0).getName());

        // A valid name and a group name switch it on again: the group keeps Carl and his picture.
        row(members, 1).findViewById(R.id.mImgFriendGroup).performClick();
        ((EditText) members.findViewById(R.id.nameFriend)).setText("Carl");
        ((EditText) members.findViewById(R.id.mEdNameFriend)).setText("Team Carl");
        members.findViewById(R.id.mTvSave).performClick();
        assertTrue(members.isFinishing());
        assertEquals("Team Carl", db.getConversationsById(idCon).get(0).getName());
        // With one member left, the group avatar becomes that member's single picture path instead
        // of the two-path AVATAR string.
        assertEquals("/sdcard/carl.png", db.getConversationsById(idCon).get(0).getAvatar());
        // Dora's row is deleted by this save, even though she was removed before the refused
        // attempts.
        assertTrue(db.getUsersById(idDora).isEmpty());
    }

    @Test
    public void aNewColourKeepsAStoredEmojiThatIsNotTheLike() {
        // Replaces the stored like emoji with ok-hand before the screen opens, so the screen
        // starts with an emoji that is not the like.
        SettingsData emoji = new SettingsData();
        emoji.setConversationId(idCon);
        emoji.setLikeIcon(R.drawable.ic_emoji_ok_hand);
        db.updateConversation(emoji);
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("ID_CON", idCon)).setup().get();
        edit.findViewById(R.id.mLnEditColor).performClick();
        pickInDialog(8);
        ImageView emojiView = edit.findViewById(R.id.mImgEmojiGroup);
        // After colour 8 is picked, the view must still show ok-hand; getCreatedFromResId reports
        // which resource the drawable was loaded from.
        assertEquals(R.drawable.ic_emoji_ok_hand, shadowOf(emojiView.getDrawable()).getCreatedFromResId());
    }

    /**
     * Inserts a user with friend type 1, links it to idCon and returns the user id for later
     * lookups.
     */
    private int addMember(String name, String avatar) {
        StoryEntry user = new StoryEntry();
        user.setName(name);
        user.setAvatar(avatar);
        user.setFriendType(1);
        int id = db.insertUser(user);
        ScreenOffset link = new ScreenOffset();
        link.setUserId(id);
        link.setConversationId(idCon);
        db.insertUserConversation(link);
        return id;
    }

    /**
     * Opens a new EditGroupActivity on each call, checks the AVATAR_CON extra its member button
     * sends and keeps the members controller in membersScreen.
     */
    private EditMemberActivity openMembers() {
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(app, EditGroupActivity.class).putExtra("ID_CON", idCon)).setup().get();
        edit.findViewById(R.id.mLnEditMember).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(AVATAR, next.getStringExtra("AVATAR_CON"));
        membersScreen = Robolectric.buildActivity(EditMemberActivity.class, next).setup();
        return membersScreen.get();
    }

    private static void pickPicture(EditMemberActivity members, String path) {
        members.findViewById(R.id.imgAvatarGroup).performClick();
        Intent gallery = shadowOf(members).getNextStartedActivity();
        // Member pictures ask the Gallery with TYPE 17.
        assertEquals(17, gallery.getIntExtra("TYPE", 0));
        // receiveResult delivers the path to onActivityResult as if the Gallery had returned it
        // with RESULT_OK.
        shadowOf(members).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(AppPreferences.KEY_CHANGE_IMAGE, path));
    }

    /**
     * Opens the last-time dialog from the members screen, types the seconds and saves.
     */
    private static void setLastTime(EditMemberActivity members, String seconds) {
        members.findViewById(R.id.layoutLastTime).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ((EditText) time.findViewById(R.id.mEditLastTime)).setText(seconds);
        time.findViewById(R.id.mTvSaveTime).performClick();
    }

    /**
     * Clicks the image at the given position in the grid of the newest dialog, the grid that both
     * the colour picker and the emoji picker use.
     */
    private static void pickInDialog(int position) {
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rcl);
        // Measuring and laying out by hand creates the holders, and the 1000 by 1000 box must be
        // large enough to bind the requested position, or findViewHolderForAdapterPosition returns
        // null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgCustom).performClick();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.mRcvFriends);
        // The same manual layout makes the members list bind its rows, so positions 1 and 2 can be
        // found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
