/*
 * Robolectric tests that drive the group chat through its real buttons, dialogs and lists, then
 * read what was stored back from the database. seedGroup saves a "Me" user and the conversation id
 * in preferences and links Anna, then Ben, to the group. The member picker therefore shows Me,
 * Anna and Ben at positions 0, 1 and 2, and every pick call relies on that order. open builds the
 * activity and keeps its controller for later pause and resume calls, and messages() returns the
 * stored rows in the order the assertions index. Before any row is tapped, laidOut idles the main
 * looper and lays the list out at 1080 by 1920 so its view holders exist.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.callgroup.CallGroup3Activity;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 12: the group chat opened the way Home's chat list opens it (conversation id in the
 * preferences), with "Me", Anna and Ben in the group.
 */
public class MessengerGroupActivityTest extends AppTestBase {
    /**
     * Ids returned by the inserts in seedGroup; link returns the member ids, so idCon must be set
     * before Anna and Ben are linked.
     */
    private int idMe, idAnna, idBen, idCon;
    /**
     * Controller of the chat opened last; open replaces it, so pause and resume in a test act on
     * the latest chat.
     */
    private ActivityController<MessengerGroupActivity> controller;

    @Before
    public void seedGroup() {
        // Me is saved under KEY_ID_ME but never linked through link, yet the picker lists it
        // first, as the gallery-photo step that picks position 0 shows.
        idMe = db.insertUser(user("Me", "/me.png", 2));
        AppPreferences.saveInt(AppPreferences.KEY_ID_ME, idMe, app);
        SettingsData group = new SettingsData();
        group.setName("Trip");
        group.setColor("#0381FC");
        group.setLikeIcon(R.drawable.ic_emoji_like);
        group.setAvatar("/anna.png()/ben.png");
        group.setType(1);
        group.setConversationTime("TODAY AT 9:00");
        // The group row is inserted before the members because link writes idCon into each
        // membership row.
        idCon = db.insertConversation(group);
        // Anna is linked before Ben, which puts her at picker position 1 and Ben at 2.
        idAnna = link(user("Anna", "/anna.png", 1));
        idBen = link(user("Ben", "/ben.png", 1));
        AppPreferences.saveInt(AppPreferences.KEY_ID_CON, idCon, app);
    }

    @Test
    public void sendsTextVoiceALikeAndACameraPhotoAsMembersAndAGalleryPhotoAsMeAfterTheFirstOpenTimeRow() {
        // On this first open the stored flag is still unset, so the chat adds the type 10 time row
        // at index 0 and sets the flag to 1; each sent message therefore lands one index later.
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));
        assertEquals(10, messages().get(0).getMessageType());
        assertEquals("TODAY AT 9:00", messages().get(0).getConversationTime());
        assertEquals(1, db.getConversationsById(idCon).get(0).getFirstMessageAdded());

        ((EditText) chat.findViewById(R.id.mEditText)).setText("hi all");
        // Send does not store at once: it opens the member picker, and tapping position 2 stores
        // the text as Ben's.
        chat.findViewById(R.id.mBtnSend).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 2, R.id.floatUser);
        StoryItem text = messages().get(1);
        assertEquals(1, text.getMessageType());
        assertEquals("hi all", text.getText());
        assertEquals(idBen, text.getUserId());

        // The typed seconds are stored as the string "30" once a member is picked, here Anna at
        // position 1.
        chat.findViewById(R.id.mBtnRecord).performClick();
        Dialog audio = ShadowDialog.getLatestDialog();
        ((EditText) audio.findViewById(R.id.mEditAudioTime)).setText("30");
        audio.findViewById(R.id.mTvSaveAudio).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 1, R.id.floatUser);
        StoryItem voice = messages().get(2);
        assertEquals(6, voice.getMessageType());
        assertEquals("30", voice.getAudioSeconds());
        assertEquals(idAnna, voice.getUserId());

        // A like as Ben carries the group's emoji; a camera photo as Anna: the camera hands back a Bitmap.
        chat.findViewById(R.id.mBtnLike).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 2, R.id.floatUser);
        // The permission is granted before the tap so the camera button starts the capture intent
        // read on the next lines.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.mBtnCamera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries a 4 by 4 bitmap under "data"; the chat writes it to a file, which the
        // isFile check below confirms.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 1, R.id.floatUser);
        // The like was picked before the camera result arrived, so it sits at index 3 and the
        // photo at 4.
        StoryItem like = messages().get(3);
        assertEquals(8, like.getMessageType());
        assertEquals(R.drawable.ic_emoji_like, like.getLikeIcon());
        assertEquals(idBen, like.getUserId());
        StoryItem shot = messages().get(4);
        assertEquals(4, shot.getMessageType());
        assertTrue(new File(shot.getImagePath()).isFile());
        assertEquals(idAnna, shot.getUserId());
        // Members' messages are drawn with the left-side views, found here in rows 3 and 4.
        assertNotNull(row(chat, 3).findViewById(R.id.icLikeLeft));
        assertNotNull(row(chat, 4).findViewById(R.id.imgLeft));

        // The photo button hands off to the gallery with TYPE 11 and finishes this chat, so the
        // next step opens a new one.
        chat.findViewById(R.id.mBtnPhoto).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(11, gallery.getIntExtra("TYPE", 0));
        assertTrue(chat.isFinishing());
        // GalleryAdapter's TYPE 11 tap starts a new group chat with the picked path.
        open(new Intent(app, MessengerGroupActivity.class).putExtra("PATH_FILE", "/pic.jpg"));
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 0, R.id.floatUser);
        StoryItem photo = messages().get(5);
        assertEquals(3, photo.getMessageType());
        assertEquals("/pic.jpg", photo.getImagePath());
        assertEquals(idMe, photo.getUserId());
        // Six rows: the time row, text, voice, like, camera photo and gallery photo.
        assertEquals(6, messages().size());
    }

    @Test
    public void backLeavesTheMessageMenuThenEditsAndDeletesALongPressedMessage() {
        // With the flag set no time row is added, so the "old" message inserted next stays at
        // index 0.
        openedBefore();
        // Anna's stored text message is inserted before the chat opens, so it is loaded with the
        // list.
        db.insertMessage(new StoryItem("old", 1L, null, 1, idCon, idAnna, -1, null, null, null),
                idCon, idAnna);
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));

        // Back closes the menu and leaves edit mode: Send then sends through the member picker.
        longPress(chat, 0);
        chat.onBackPressed();
        ((EditText) chat.findViewById(R.id.mEditText)).setText("hi");
        chat.findViewById(R.id.mBtnSend).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 0, R.id.floatUser);
        assertEquals("old", messages().get(0).getText());
        assertEquals("hi", messages().get(1).getText());
        // Delete then Cancel leaves the message as it was: Send sends the typed text.
        longPress(chat, 0);
        // Delete asks for confirmation first; Cancel keeps the message and leaves edit mode, as
        // the next Send shows.
        chat.findViewById(R.id.mImgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtCancel).performClick();
        ((EditText) chat.findViewById(R.id.mEditText)).setText("hey");
        chat.findViewById(R.id.mBtnSend).performClick();
        pick(ShadowDialog.getLatestDialog(), R.id.mRcvUser, 0, R.id.floatUser);
        assertEquals("hey", messages().get(2).getText());

        longPress(chat, 0);
        // Edit fills the second editor with the pressed message, and Send in this mode updates
        // that row in place without the member picker.
        chat.findViewById(R.id.mImgEdit).performClick();
        EditText editor = chat.findViewById(R.id.mEditText_1);
        assertEquals("old", editor.getText().toString());
        editor.setText("new text");
        chat.findViewById(R.id.mBtnSend).performClick();
        assertEquals("new text", messages().get(0).getText());

        longPress(chat, 0);
        chat.findViewById(R.id.mImgDelete).performClick();
        // OK deletes row 0, leaving two of the three rows: "hi" and "hey".
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtOK).performClick();
        assertEquals(2, messages().size());
    }

    @Test
    public void aReplacedImageIsWrittenOnceAndNotOverTheNextPressedImage() {
        // Two stored images of type 4, by Anna at index 0 and Ben at index 1.
        openedBefore();
        db.insertMessage(new StoryItem(null, 1L, "/a.jpg", 4, idCon, idAnna, -1, null, null, null), idCon, idAnna);
        db.insertMessage(new StoryItem(null, 2L, "/b.jpg", 4, idCon, idBen, -1, null, null, null), idCon, idBen);
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));
        longPress(chat, 0);
        chat.findViewById(R.id.mImgEdit).performClick();
        // Edit on an image starts the gallery with TYPE 21 instead of opening the text editor.
        assertEquals(21, shadowOf(chat).getNextStartedActivity().getIntExtra("TYPE", 0));
        // What GalleryAdapter stores for TYPE 21 before it closes.
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_IMAGE_MESS, "/new.jpg");
        // Resuming makes the chat read the stored path and write it over the pressed image at
        // index 0.
        controller.pause().resume();
        // The next photo is pressed, then the chat resumes from another screen.
        longPress(chat, 1);
        // A second resume after pressing row 1 must not apply the same path again, so Ben's image
        // keeps "/b.jpg".
        controller.pause().resume();
        assertEquals("/new.jpg", messages().get(0).getImagePath());
        assertEquals("/b.jpg", messages().get(1).getImagePath());
    }

    @Test
    public void seenByListStoresAndShowsTheChosenMembers() throws Exception {
        openedBefore();
        // Me's stored message, type 2, with no seen-by value yet.
        db.insertMessage(new StoryItem("hello", 1L, null, 2, idCon, idMe, -1, null, null, null),
                idCon, idMe);
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));

        longPress(chat, 0);
        // Seen opens the friend list inside the activity's own layout, not a dialog, so pick is
        // given the decor view.
        chat.findViewById(R.id.mImgSeen).performClick();
        pick(chat.getWindow().getDecorView(), R.id.mRcvFriend, 2, R.id.mImgFriend);
        chat.findViewById(R.id.mImgAdd).performClick();
        // The stored value is the list position between underscores: Ben at position 2 gives
        // "_2_".
        assertEquals("_2_", messages().get(0).getSeenBy());

        // The row drawn after the next resume shows Ben's avatar, the member that was chosen.
        controller.pause().resume();
        // Idling after the resume lets the rebuilt list bind its rows before row 0 is read.
        idle();
        RecyclerView seen = row(chat, 0).findViewById(R.id.mRcvUserSeen);
        // Reflection: UserSeenAdapter has no getter; it hands each member's avatar path only to Glide.
        Field items = UserSeenAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        List<?> shown = (List<?>) items.get(seen.getAdapter());
        assertEquals(1, shown.size());
        assertEquals("/ben.png", ((StoryEntry) shown.get(0)).getAvatar());
    }

    @Test
    public void seenListKeepsATappedMemberScrolledAwayAndAStoredMemberNeverShown() {
        // Twenty-five more members make 28 entries at positions 0 to 27, so position 27 starts out
        // of view.
        for (int i = 0; i < 25; i++) {
            link(user("M" + i, "/m.png", 1));
        }
        openedBefore();
        // Member 27, the last of "Me", Anna, Ben and the 25 others, saw it already.
        db.insertMessage(new StoryItem("hello", 1L, null, 2, idCon, idMe, -1, null, "_27_", null),
                idCon, idMe);
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));

        longPress(chat, 0);
        chat.findViewById(R.id.mImgSeen).performClick();
        // Position 0, Me, is tapped while the list is at the top.
        pick(chat.getWindow().getDecorView(), R.id.mRcvFriend, 0, R.id.mImgFriend);
        RecyclerView friends = chat.findViewById(R.id.mRcvFriend);
        // The list is laid out at 27 and then back at 0, so row 0 leaves the screen and is bound
        // again.
        friends.scrollToPosition(27);
        laidOut(friends).scrollToPosition(0);
        laidOut(friends);
        chat.findViewById(R.id.mImgAdd).performClick();
        // Add keeps both the tapped 0 and the stored 27, which was never tapped, giving "_0_27_".
        assertEquals("_0_27_", messages().get(0).getSeenBy());
    }

    @Test
    public void callDialogRefusesAnEmptyChoiceAndFourForThreeMembersThenOpensTheThreeSlotCall() {
        MessengerGroupActivity chat = open(new Intent(app, MessengerGroupActivity.class));
        // Create with no slot chosen only shows a toast.
        openCallDialog(chat).findViewById(R.id.mTxtCreate).performClick();
        assertEquals("You must select one option.", ShadowToast.getTextOfLatestToast());

        Dialog dialog = openCallDialog(chat);
        // Four slots for a three-member group are refused with a toast, and no activity is
        // started.
        dialog.findViewById(R.id.mImgCall4).performClick();
        dialog.findViewById(R.id.mTxtCreate).performClick();
        assertEquals("Your group have 3 member you can't call more than  3 people.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chat).getNextStartedActivity());

        dialog = openCallDialog(chat);
        // Three slots match Me, Anna and Ben, so Create starts the three-slot call.
        dialog.findViewById(R.id.mImgCall3).performClick();
        dialog.findViewById(R.id.mTxtCreate).performClick();
        assertEquals(CallGroup3Activity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** The time row was added on an earlier open. */
    private void openedBefore() {
        // Setting the flag to 1 keeps the chat from inserting a time row at index 0, so a test's
        // own stored message stays first.
        db.updateCheckAddCon(1, idCon);
    }

    /**
     * Builds an unsaved user; the tests pass 2 for Me and 1 for members as the friend type.
     */
    private StoryEntry user(String name, String avatar, int typeFriend) {
        StoryEntry user = new StoryEntry();
        user.setName(name);
        user.setAvatar(avatar);
        user.setFriendType(typeFriend);
        return user;
    }

    /**
     * Inserts the user, links it to idCon and returns its new id; idCon must already be set.
     */
    private int link(StoryEntry member) {
        ScreenOffset link = new ScreenOffset();
        link.setUserId(db.insertUser(member));
        link.setConversationId(idCon);
        db.insertUserConversation(link);
        return link.getUserId();
    }

    private ArrayList<StoryItem> messages() {
        return db.getMessagesByConversation(idCon);
    }

    private MessengerGroupActivity open(Intent intent) {
        // setup runs the activity through create, start and resume; the idle that follows runs
        // work posted during them, so lists are filled before a test reads them.
        controller = Robolectric.buildActivity(MessengerGroupActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private Dialog openCallDialog(MessengerGroupActivity chat) {
        // The video button shows the call dialog, which is then the latest dialog.
        chat.findViewById(R.id.mBtnVideo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void longPress(MessengerGroupActivity chat, int position) {
        row(chat, position).performLongClick();
    }

    private View row(MessengerGroupActivity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.mRecyclerMessenger);
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the list
        // is laid out first; a row below the 1920 px height would still fail here.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view `childId` of row `position` in the list `listId` inside `root`. */
    private void pick(Object root, int listId, int position, int childId) {
        // Dialog is not a View, so the list is looked up through whichever type root is.
        RecyclerView list = root instanceof Dialog
                ? ((Dialog) root).findViewById(listId) : ((View) root).findViewById(listId);
        laidOut(list).findViewHolderForAdapterPosition(position).itemView
                .findViewById(childId).performClick();
        // Idling after the tap runs the work it posted before the caller checks the database.
        idle();
    }

    private RecyclerView laidOut(RecyclerView list) {
        idle();
        // Robolectric gives views no size of their own, so an exact 1080 by 1920 measure and
        // layout makes the list bind its visible rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
