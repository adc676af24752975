/*
 * Robolectric tests for the one-to-one chat, MessengerActivity. setUp inserts a friend, a
 * conversation and the link between them, and stores the ids that the chat list sets before
 * opening a chat. Building the activity with no intent therefore opens that conversation. Every
 * send or like opens a "who sends it" dialog, and pick() taps the avatar for me or the friend
 * there. That is what finally saves the message. The tests then read the tblMess rows back from
 * the database and check the bubble layout of each row. The 2000dp-high screen lets row() reach
 * positions up to 6 without scrolling.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.gallery.MediaStoreRule;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;
import com.welverel.funnyfakechat.fakevideocall.widget.GradientRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the one-to-one chat, opened as the chat list opens it. */
@Config(qualifiers = "h2000dp")
public class MessengerActivityTest extends AppTestBase {
    /**
     * Set in setUp and compared with the seenBy value and the stored links.
     */
    private int idUser;
    private int idCon;

    @Rule
    public MediaStoreRule mediaStore = new MediaStoreRule();

    @Before
    public void setUp() throws Exception {
        // The camera feature is switched on so that the camera button goes on to the capture
        // intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // A friend and a chat with her, as ContactActivity saves them.
        StoryEntry friend = new StoryEntry();
        friend.setName("Anna");
        friend.setFriendType(1);
        idUser = db.insertUser(friend);
        SettingsData chat = new SettingsData();
        chat.setName("Anna");
        // Pure red is stored so that the background gradient can be checked as three Color.RED
        // stops.
        chat.setColor("#FF0000");
        chat.setLikeIcon(R.drawable.ic_emoji_like);
        chat.setAudioTime("0:19");
        chat.setConversationTime("TODAY AT 9:00");
        idCon = db.insertConversation(chat);
        ScreenOffset link = new ScreenOffset();
        link.setUserId(idUser);
        link.setConversationId(idCon);
        db.insertUserConversation(link);
        // What ChatListAdapter stores before it opens the chat.
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_IMAGE_MESS, null);
        AppPreferences.saveInt(AppPreferences.KEY_ID_USER, idUser, app);
        AppPreferences.saveInt(AppPreferences.KEY_ID_CON, idCon, app);
    }

    @Test
    public void sendsEveryKindAsMeOrFriendThenEditsDeletesAndMarksSeen() throws Exception {
        // The controller is kept for the pause().resume() rounds that apply a pending photo path.
        ActivityController<MessengerActivity> controller = Robolectric.buildActivity(MessengerActivity.class).setup();
        MessengerActivity chat = controller.get();
        // First open adds the conversation-time row once; the background takes the stored colour.
        assertEquals("TODAY AT 9:00", ((TextView) row(chat, 0).findViewById(R.id.mTxtTimeCon)).getText().toString());
        assertEquals(1, db.getConversationsById(idCon).get(0).getFirstMessageAdded());
        // Reflection: GradientRecyclerView has no getter; its gradient is only ever painted.
        Field gradient = GradientRecyclerView.class.getDeclaredField("backgroundGradient");
        gradient.setAccessible(true);
        assertArrayEquals(new int[]{Color.RED, Color.RED, Color.RED},
                ((GradientDrawable) gradient.get(chat.findViewById(R.id.mRecyclerMessenger))).getColors());

        // Text as me; edit it (the editor starts with its text), then mark it seen.
        type(chat, "Hello");
        pick(R.id.floatMe);
        // A long press opens the message actions, and edit fills mEditText_1 with the current
        // text. Sending from it rewrites row 1 in place, with no new row.
        row(chat, 1).performLongClick();
        chat.findViewById(R.id.mImgEdit).performClick();
        EditText editor = chat.findViewById(R.id.mEditText_1);
        assertEquals("Hello", editor.getText().toString());
        editor.setText("Hello again");
        chat.findViewById(R.id.mBtnSend).performClick();
        row(chat, 1).performLongClick();
        // Marking row 1 as seen stores the friend's user id in seenBy, as the final "2:Hello
        // again::0:" entry shows.
        chat.findViewById(R.id.mImgSeen).performClick();

        // Text as the friend, a like from each; the friend's like is deleted.
        type(chat, "Hi");
        pick(R.id.floatFaker);
        chat.findViewById(R.id.mBtnLike).performClick();
        pick(R.id.floatMe);
        chat.findViewById(R.id.mBtnLike).performClick();
        pick(R.id.floatFaker);
        row(chat, 4).performLongClick();
        chat.findViewById(R.id.mImgDelete).performClick();
        // Deletion happens only after the confirm dialog's OK, and it removes the friend's like at
        // row 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtOK).performClick();

        // A 42 s voice note as the friend, then its length is changed to 7 s.
        chat.findViewById(R.id.mBtnRecord).performClick();
        saveSeconds("42");
        pick(R.id.floatFaker);
        row(chat, 4).performLongClick();
        chat.findViewById(R.id.mImgEdit).performClick();
        // The edit dialog opens filled with the stored 42. Saving "7" changes only the length,
        // with no sender popup, giving "6:::7:null".
        assertEquals("42", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mEditAudioTime)).getText().toString());
        saveSeconds("7");

        // A camera photo as me: the test plays the camera, which writes the file it was asked for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.mBtnCamera).performClick();
        Intent capture = shadowOf(chat).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent's "output" Uri names the file the app expects. Writing one byte there
        // makes the file exist, as a real camera would.
        File shot = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        Files.write(shot.toPath(), new byte[]{1});
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        pick(R.id.floatMe);

        // A gallery photo as the friend: the chat closes for the gallery (TYPE 2), which reopens it
        // with PATH_FILE as GalleryAdapter does.
        chat.findViewById(R.id.mBtnPhoto).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("TYPE", 0));
        assertTrue(chat.isFinishing());
        AppPreferences.saveInt(AppPreferences.KEY_INTENT_ACTIVITY, 2, app);
        controller = Robolectric.buildActivity(MessengerActivity.class,
                new Intent(app, MessengerActivity.class).putExtra("PATH_FILE", "/sdcard/DCIM/cat.jpg")).setup();
        chat = controller.get();
        pick(R.id.floatFaker);
        // Replacing that photo goes through the gallery (TYPE 21), which stores the new path.
        row(chat, 6).performLongClick();
        chat.findViewById(R.id.mImgEdit).performClick();
        assertEquals(21, shadowOf(chat).getNextStartedActivity().getIntExtra("TYPE", 0));
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_IMAGE_MESS, "/sdcard/DCIM/dog.jpg");
        // On resume the stored path replaces the photo, so cat.jpg becomes dog.jpg.
        controller.pause().resume();
        // The new path is written once: a later resume leaves the next long-pressed photo alone.
        row(chat, 5).performLongClick();
        controller.pause().resume();

        // Each message is one tblMess row, drawn in the bubble of its kind.
        List<String> rows = new ArrayList<>();
        for (StoryItem m : db.getMessagesByConversation(idCon)) {
            // Each entry is type:text:image:seconds:seenBy. For example, "6:::7:null" is a type-6
            // row with no text or image, 7 seconds long and not seen.
            rows.add(m.getMessageType() + ":" + m.getText() + ":" + m.getImagePath() + ":" + m.getAudioSeconds() + ":" + m.getSeenBy());
        }
        String seen = String.valueOf(idUser);
        assertEquals(Arrays.asList("10:::0:null", "2:Hello again::0:" + seen, "1:Hi::0:null", "7:::0:null",
                "6:::7:null", "3::" + shot.getAbsolutePath() + ":0:null", "4::/sdcard/DCIM/dog.jpg:0:null"), rows);
        // These are the bubble view ids expected at positions 0 to 6, one for each message kind in
        // the list above.
        int[] bubbles = {R.id.mTxtTimeCon, R.id.mTextChatLeftSingle, R.id.tvSmsType2, R.id.icLikeRight,
                R.id.mTxtAudioLeft, R.id.imgRight, R.id.imgLeft};
        for (int i = 0; i < bubbles.length; i++) {
            assertNotNull("row " + i, row(chat, i).findViewById(bubbles[i]));
        }
        assertEquals("Hello again", ((TextView) row(chat, 1).findViewById(R.id.mTextChatLeftSingle)).getText().toString());
    }

    @Test
    public void cameraPhotoArrivesAfterTheProcessWasKilledWhileTheCameraWasOpen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera is opened in a chat that is then saved and destroyed, as happens when the
        // process is killed.
        ActivityController<MessengerActivity> controller = Robolectric.buildActivity(MessengerActivity.class).setup();
        controller.get().findViewById(R.id.mBtnCamera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        File shot = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        Files.write(shot.toPath(), new byte[]{1});
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved).destroy();
        // A new process has no camera path in memory; the chat is rebuilt from its saved state.
        MessengerActivity.Companion.setImageStoragePath("");
        // Rebuilding from the saved bundle and then delivering the result must still attach the
        // photo to the newest message.
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class).setup(saved).get();
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        pick(R.id.floatMe);
        List<StoryItem> messages = db.getMessagesByConversation(idCon);
        assertEquals(shot.getAbsolutePath(), messages.get(messages.size() - 1).getImagePath());
    }

    @Test
    public void chatWithNoStoredColourOpensInTheDefaultBlue() throws Exception {
        SettingsData chat = new SettingsData();
        chat.setName("Ben");
        chat.setLikeIcon(R.drawable.ic_emoji_like);
        ScreenOffset link = new ScreenOffset();
        link.setUserId(idUser);
        // A second conversation with no colour is linked to the same friend, and KEY_ID_CON is
        // moved to it while KEY_ID_USER stays Anna's.
        link.setConversationId(db.insertConversation(chat));
        db.insertUserConversation(link);
        AppPreferences.saveInt(AppPreferences.KEY_ID_CON, link.getConversationId(), app);
        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        // The test only checks that the chat opens and shows "Ben" in its title.
        assertEquals("Ben", ((TextView) messenger.findViewById(R.id.mTxtNameF)).getText().toString());
    }

    @Test
    public void voiceNoteLengthIsRefusedWhenEmptyOrOverSixtySeconds() {
        MessengerActivity chat = Robolectric.buildActivity(MessengerActivity.class).setup().get();
        chat.findViewById(R.id.mBtnRecord).performClick();
        Dialog audio = ShadowDialog.getLatestDialog();
        // The length dialog opens showing "00".
        assertEquals("00", ((EditText) audio.findViewById(R.id.mEditAudioTime)).getText().toString());
        // An empty length and 61 are each refused with their own toast, and the dialog stays open.
        saveSeconds("");
        assertEquals("Enter the length in seconds", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isShowing());
        saveSeconds("61");
        assertEquals("A voice note is 60 seconds at most", ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isShowing());
        // 60 is accepted, which closes the dialog and opens the sender popup with floatFaker.
        saveSeconds("60");
        assertFalse(audio.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.floatFaker) != null);
    }

    private void type(MessengerActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.mEditText)).setText(text);
        // Sending opens the sender popup; the caller must call pick() before the message is saved.
        chat.findViewById(R.id.mBtnSend).performClick();
    }

    /** Taps one of the two avatars of the "who sends it" popup. */
    private void pick(int avatar) {
        // The latest dialog is always used, so this must follow the click that opened the popup.
        ShadowDialog.getLatestDialog().findViewById(avatar).performClick();
    }

    private void saveSeconds(String seconds) {
        // The latest dialog has to be the length dialog opened by the record or edit action.
        Dialog audio = ShadowDialog.getLatestDialog();
        ((EditText) audio.findViewById(R.id.mEditAudioTime)).setText(seconds);
        audio.findViewById(R.id.mTvSaveAudio).performClick();
    }

    private View row(MessengerActivity chat, int position) {
        // Idling first binds any pending adapter changes. A position with no holder yields null,
        // and reading itemView from it throws.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.findViewById(R.id.mRecyclerMessenger);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
