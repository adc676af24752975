/*
 * Drives ContactActivity from Home's contact button and checks everything a single save writes: a
 * user with friend type 1, a one-to-one conversation that carries the picture, the last-seen time
 * and the story flags, and the link between the two. The next test uses RecoverPrefs' rateShowKey
 * count and BillingClient's test ownership to choose what opens after saving. The last test checks
 * the refusals. Pictures come from paths the test stores in prefs, which the screen reads on
 * resume or when it is created.
 */
package com.welverel.funnyfakechat.fakevideocall.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;
import com.welverel.funnyfakechat.fakevideocall.ads.screen.RateActivity;
import com.welverel.funnyfakechat.fakevideocall.ads.screen.SubscriptionActivity;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: a new contact is a new one-to-one chat, followed by the rate or subscription step. */
public class ContactActivityTest extends AppTestBase {
    @Test
    public void contactFromHomeSavesUserConversationAndLinkThenOpensRate() {
        // Home is built and later paused, so restarting it at the end makes its chat list reload.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.mImgContact).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class, next).setup();
        ContactActivity contact = controller.get();

        // The picture comes back from the gallery (TYPE 3) through CHANGE_CONTACT.
        contact.findViewById(R.id.mImgFriend).performClick();
        Intent gallery = shadowOf(contact).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("TYPE", 0));
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_CONTACT, "/sdcard/bob.png");
        // Pausing and resuming makes the screen read CHANGE_CONTACT, as it would after the Gallery
        // finishes.
        controller.pause().resume();
        ((EditText) contact.findViewById(R.id.mEdNameContact)).setText("Bob Roy");
        ((SwitchCompat) contact.findViewById(R.id.mSwitchStory)).setChecked(true);
        ((CheckBox) contact.findViewById(R.id.mCheckBoxSeen)).setChecked(false);
        // The last-time row opens a dialog, and the 7 typed there must show as 0:07 on the screen
        // and be stored in that same form.
        contact.findViewById(R.id.mLnLastTime).performClick();
        Dialog lastTime = ShadowDialog.getLatestDialog();
        ((EditText) lastTime.findViewById(R.id.mEditLastTime)).setText("7");
        lastTime.findViewById(R.id.mTvSaveTime).performClick();
        assertEquals("0:07", ((TextView) contact.findViewById(R.id.mTvLastTime)).getText().toString());
        contact.findViewById(R.id.mTvSave).performClick();

        assertTrue(contact.isFinishing());
        // On a save with the rate count unset, the next screen is RateActivity.
        assertEquals(RateActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
        StoryEntry user = db.queryUsers("Select * from tblUser where name = 'Bob Roy'").get(0);
        assertEquals(1, user.getFriendType());
        assertEquals("/sdcard/bob.png", user.getAvatar());
        // The table held no conversation before this save, so the first row listed is the one just
        // written.
        int idCon = db.getConversations().get(0).getConversationId();
        SettingsData chat = db.getConversationsById(idCon).get(0);
        assertEquals("Bob Roy", chat.getName());
        // Type 0 marks the one-to-one conversation, while the group in EditGroupTest is stored
        // with type 1.
        assertEquals(0, chat.getType());
        assertEquals("/sdcard/bob.png", chat.getAvatar());
        assertEquals("0:07", chat.getLastTime());
        // The story switch turned on gives hasStory 1, and the unchecked seen box gives seenStory
        // 0.
        assertEquals(1, chat.getHasStory());
        assertEquals(0, chat.getSeenStory());
        // The link row ties the new conversation back to the new user's id.
        assertEquals(user.getUserId(), db.getUserConversationId(idCon));
        home.restart().resume();
        assertEquals(1, ((RecyclerView) home.get().findViewById(R.id.mRcvChat)).getAdapter().getItemCount());
    }

    @Test
    public void fromTheFourthSaveAnUnpaidUserGetsSubscriptionAndAPaidOneNothing() {
        // A stored count of 3 puts the save below in the range the test name calls the fourth save
        // onward.
        RecoverPrefs.saveInt(RecoverPrefs.rateShowKey, 3, app);
        // Unpaid, Carl's save opens SubscriptionActivity instead of RateActivity.
        assertEquals(SubscriptionActivity.class.getName(), nextAfterSaving("Carl").getComponent().getClassName());
        BillingClient.ownForTest("premium_lifetime");
        // With premium_lifetime owned, Dora's save starts no activity at all, so the next started
        // intent is null.
        assertNull(nextAfterSaving("Dora"));
    }

    @Test
    public void saveIsRefusedWithoutAPictureAndForNamesOutsideThreeToThirty() {
        // No picture is stored before this screen is created, so saving with a valid name must
        // show no toast.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        EditText name = contact.findViewById(R.id.mEdNameContact);
        name.setText("Bob Roy");
        contact.findViewById(R.id.mTvSave).performClick();
        assertNull(ShadowToast.getLatestToast());

        // The picture is stored before the second screen is built, so that screen reads it at
        // creation without a pause and resume.
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_CONTACT, "/sdcard/bob.png");
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        name = contact.findViewById(R.id.mEdNameContact);
        // Trimmed, " ab " has two characters, and the other name has 31, one over thirty; both
        // give noti_text.
        for (String refused : new String[]{" ab ", "abcdefghijabcdefghijabcdefghijk"}) {
            name.setText(refused);
            contact.findViewById(R.id.mTvSave).performClick();
            assertEquals(contact.getString(R.string.noti_text), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(contact.isFinishing());
        // getConversations returns null here, so none of the refused saves wrote a conversation.
        assertNull(db.getConversations());
    }

    /**
     * Each call stores its own picture, builds a new screen, saves under the given name and
     * returns whatever activity it started next, or null if none.
     */
    private Intent nextAfterSaving(String name) {
        AppPreferences.saveString(app, AppPreferences.KEY_CHANGE_CONTACT, "/sdcard/" + name + ".png");
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((EditText) contact.findViewById(R.id.mEdNameContact)).setText(name);
        contact.findViewById(R.id.mTvSave).performClick();
        assertTrue(contact.isFinishing());
        return shadowOf(contact).getNextStartedActivity();
    }
}
