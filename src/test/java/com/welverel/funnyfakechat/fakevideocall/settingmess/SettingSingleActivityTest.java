/*
 * Robolectric tests of the one-to-one chat settings screen. seedChat stores Anna and an active
 * conversation with last time "5", a conversation time and the time-row flag set to 1, then links
 * the two. open starts the screen with the ids and values it reads from its intent. The tests
 * change fields through the real views, a gallery result and the picker dialogs, press Save and
 * read the conversation and user rows back. They check what is stored, which inputs are refused
 * and when the time-row flag is cleared.
 */
package com.welverel.funnyfakechat.fakevideocall.settingmess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: the one-to-one chat settings, opened with the extras MessengerActivity's information
 * button passes.
 */
public class SettingSingleActivityTest extends AppTestBase {
    /**
     * Ids from seedChat, passed to the screen as extras and used to read rows back.
     */
    private int idAnna, idCon;

    @Before
    public void seedChat() {
        StoryEntry anna = new StoryEntry();
        anna.setName("Anna");
        // Anna is active both in her user row and in the conversation, so turning the switch off
        // can be seen in both.
        anna.setActiveStatus(1);
        idAnna = db.insertUser(anna);
        SettingsData chat = new SettingsData();
        chat.setName("Anna");
        chat.setColor("#0381FC");
        chat.setLikeIcon(R.drawable.ic_emoji_like);
        chat.setAudioTime("0:19");
        chat.setConversationTime("TODAY AT 9:00");
        chat.setActiveStatus(1);
        // This stored "5" is what the last-time field shows until a new value is saved.
        chat.setLastTime("5");
        // Set to 1 so the tests can tell whether Save clears it.
        chat.setFirstMessageAdded(1);
        idCon = db.insertConversation(chat);
        ScreenOffset link = new ScreenOffset();
        link.setUserId(idAnna);
        link.setConversationId(idCon);
        db.insertUserConversation(link);
    }

    @Test
    public void savesNameAvatarColourEmojiInactiveLastTimeAndConversationTime() {
        SettingSingleActivity settings = open();
        ((EditText) settings.findViewById(R.id.mEditName)).setText("Anna Smith");
        settings.findViewById(R.id.mImgAvatar).performClick();
        // The avatar comes from the gallery started for a result with TYPE 8; the test answers it
        // with a path under KEY_PATH_AVATAR.
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(8, gallery.getIntExtra("TYPE", 0));
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(AppPreferences.KEY_PATH_AVATAR, "/new.png"));

        settings.findViewById(R.id.layoutColor).performClick();
        // Colour item 2 is stored as the string asserted below, and emoji item 4 as
        // ic_emoji_heart.
        tapGridItem(ShadowDialog.getLatestDialog(), 2);
        settings.findViewById(R.id.layoutEmoji).performClick();
        tapGridItem(ShadowDialog.getLatestDialog(), 4);

        ((SwitchCompat) settings.findViewById(R.id.mSwitchAtive)).setChecked(false);
        // Turning activity off shows the last-time row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mLnLastTime).getVisibility());
        settings.findViewById(R.id.mLnLastTime).performClick();
        Dialog lastTime = ShadowDialog.getLatestDialog();
        ((EditText) lastTime.findViewById(R.id.mEditLastTime)).setText("25");
        // The 25 minutes entered are stored as "0:25".
        lastTime.findViewById(R.id.mTvSaveTime).performClick();

        settings.findViewById(R.id.mLnConversation).performClick();
        Dialog conversation = ShadowDialog.getLatestDialog();
        ((EditText) conversation.findViewById(R.id.mEditConversationTime)).setText("MON AT 8:00");
        conversation.findViewById(R.id.mTvCreateConver).performClick();

        settings.findViewById(R.id.mBtnSave).performClick();
        // Save writes the row and closes the screen.
        assertTrue(settings.isFinishing());
        SettingsData row = db.getConversationsById(idCon).get(0);
        assertEquals("Anna Smith", row.getName());
        assertEquals("/new.png", row.getAvatar());
        assertEquals("#F42C35-#800BFF-#1351F4", row.getColor());
        assertEquals(R.drawable.ic_emoji_heart, row.getLikeIcon());
        assertEquals(0, row.getActiveStatus());
        assertEquals("0:25", row.getLastTime());
        assertEquals("MON AT 8:00", row.getConversationTime());
        // A new conversation time clears the flag, so the chat adds its time row again.
        assertEquals(0, row.getFirstMessageAdded());
        // Save also marks Anna's user row inactive.
        assertEquals(0, db.getUsersById(idAnna).get(0).getActiveStatus());
    }

    @Test
    public void refusesANameOutsideThreeToThirtyAndALastTimeOverSixtyMinutesThenARenameKeepsTheTimeRowFlag() {
        SettingSingleActivity settings = open();
        // Both names are refused: " Al " has only two letters between its spaces, and the other
        // has 34 characters.
        for (String name : new String[]{" Al ", "A name that is far too long for it"}) {
            ((EditText) settings.findViewById(R.id.mEditName)).setText(name);
            settings.findViewById(R.id.mBtnSave).performClick();
            assertEquals(app.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        }
        // After two refusals the screen is still open and the stored name is unchanged.
        assertFalse(settings.isFinishing());
        assertEquals("Anna", db.getConversationsById(idCon).get(0).getName());

        ((SwitchCompat) settings.findViewById(R.id.mSwitchAtive)).setChecked(false);
        // The time text opens the same last-time dialog as its row.
        settings.findViewById(R.id.mTvTime).performClick();
        Dialog lastTime = ShadowDialog.getLatestDialog();
        ((EditText) lastTime.findViewById(R.id.mEditLastTime)).setText("75");
        // 75 is over the 60-minute limit, so the toast shows, the dialog stays open and the field
        // keeps "5".
        lastTime.findViewById(R.id.mTvSaveTime).performClick();
        assertEquals(app.getString(R.string.noti_last_time), ShadowToast.getTextOfLatestToast());
        assertTrue(lastTime.isShowing());
        assertEquals("5", ((TextView) settings.findViewById(R.id.mTvTime)).getText().toString());

        // Without a new conversation time the chat keeps its time row: the stored flag stays.
        lastTime.dismiss();
        ((EditText) settings.findViewById(R.id.mEditName)).setText("Anna Smith");
        // The dialog is closed before a valid name is saved.
        settings.findViewById(R.id.mBtnSave).performClick();
        assertEquals("Anna Smith", db.getConversationsById(idCon).get(0).getName());
        assertEquals(1, db.getConversationsById(idCon).get(0).getFirstMessageAdded());
    }

    @Test
    public void aNewColourKeepsAStoredEmojiThatIsNotTheLike() {
        // Only the like emoji is changed to the heart before the screen opens.
        SettingsData heart = new SettingsData();
        heart.setConversationId(idCon);
        heart.setLikeIcon(R.drawable.ic_emoji_heart);
        heart.setActiveStatus(1);
        db.updateConversation(heart);
        SettingSingleActivity settings = open();
        settings.findViewById(R.id.layoutColor).performClick();
        // Picking a colour must leave a non-like emoji such as the heart in place.
        tapGridItem(ShadowDialog.getLatestDialog(), 2);
        ImageView emoji = settings.findViewById(R.id.mImgEmoji);
        assertEquals(R.drawable.ic_emoji_heart, shadowOf(emoji.getDrawable()).getCreatedFromResId());
    }

    private SettingSingleActivity open() {
        // The extras the screen reads on start: the conversation id and name, Anna's id and her
        // active status.
        Intent intent = new Intent(app, SettingSingleActivity.class)
                .putExtra("ID_CON", idCon)
                .putExtra("NAME_CON", "Anna")
                .putExtra("ID_USER", idAnna)
                .putExtra("ACTIVE_STATUS", 1);
        return Robolectric.buildActivity(SettingSingleActivity.class, intent).setup().get();
    }

    /** Taps item `position` of the colour or emoji grid in the picker dialog. */
    private void tapGridItem(Dialog picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.rcl);
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The picker closes itself after a tap, which the assertion below checks.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgCustom)
                .performClick();
        assertFalse(picker.isShowing());
    }
}
