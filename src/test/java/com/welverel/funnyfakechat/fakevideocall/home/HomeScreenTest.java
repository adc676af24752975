/*
 * Runs HomeActivity under Robolectric on the test database from AppTestBase, seeded through
 * friend, conversation, link and message. The tests check the story strip, the chat list, the
 * popup and swipe actions, and the daily reminders. The payment state in RecoverPrefs decides
 * whether the subscription screen opens and which alarms are set. alarms collects those alarms by
 * request code and hour reads their trigger hour. row idles the main looper before it reads a list
 * item, so posted binding has run.
 */
package com.welverel.funnyfakechat.fakevideocall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.addfriend.EditFriendActivity;
import com.welverel.funnyfakechat.fakevideocall.ads.AlarmRelaxReceiver;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;
import com.welverel.funnyfakechat.fakevideocall.ads.screen.SubscriptionActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.MessengerGroupActivity;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryItem;
import com.welverel.funnyfakechat.fakevideocall.mystory.MyStoryActivity;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Issue 3's Home test and jobs 1 (the "Me" row, launch count), 2, 3 and 19 as Home runs them. */
public class HomeScreenTest extends AppTestBase {
    @Test
    public void launcherShowsHomeCreatesMeOnceCountsLaunchesAndBindsBothLists() {
        // Anna has a story and active status 1.
        friend("Anna Lee", "/story.png", 1);
        conversation("Anna Lee", 0, "/a.png");
        // The package manager resolves the launcher intent, which proves Home is the launcher
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // A second launch must not add a second "Me" user but must raise the launch count to 2.
        Robolectric.buildActivity(HomeActivity.class, launch).setup();

        assertEquals(1, db.queryUsers("Select * from tblUser where name = 'Me'").size());
        StoryEntry me = db.getUsersById(AppPreferences.loadInt(AppPreferences.KEY_ID_ME, app)).get(0);
        assertEquals("Me", me.getName());
        // The created Me user has friend type 2.
        assertEquals(2, me.getFriendType());
        assertEquals(2, AppPreferences.readInt("count", app));
        assertTrue(((RecyclerView) home.findViewById(R.id.mRcvFriend)).getAdapter() instanceof FriendListAdapter);
        assertTrue(((RecyclerView) home.findViewById(R.id.mRcvChat)).getAdapter() instanceof ChatListAdapter);
        // No payment state is stored yet, so neither billing nor the reminders are set up.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void storyStripShowsYourStoryOwnStoryAndFriendsAndItsPopupEditsTogglesSeenAndDeletes() {
        // The user whose id is stored in KEY_ID_USER_STORY is shown as the own story.
        int own = friend("My story", "/mine.png", 0);
        AppPreferences.saveInt(AppPreferences.KEY_ID_USER_STORY, own, app);
        int bob = friend("Bob", null, 0);
        int anna = friend("Anna Lee Smith", "/story.png", 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.mRcvFriend);

        // The strip holds the fixed "Your Story" entry, the own story, Anna and Bob, so the count
        // is 4.
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals("Your Story", name(strip, 0));
        assertEquals("My story", name(strip, 1));
        // For "Anna Lee Smith", the strip is expected to show the first two words followed by a
        // space.
        assertEquals("Anna Lee ", name(strip, 2));
        // Anna has a story and is active, so both marks show. Bob has neither, so both are gone.
        assertEquals(View.VISIBLE, row(strip, 2).findViewById(R.id.mImgStory).getVisibility());
        assertEquals(View.VISIBLE, row(strip, 2).findViewById(R.id.mImgStatus).getVisibility());
        assertEquals(View.GONE, row(strip, 3).findViewById(R.id.mImgStory).getVisibility());
        assertEquals(View.GONE, row(strip, 3).findViewById(R.id.mImgStatus).getVisibility());

        // Marking Anna's story as seen sets her seen flag to 1 in the database.
        popup(home, strip, 2).findViewById(R.id.mLayoutSeen).performClick();
        assertEquals(1, db.getUsersById(anna).get(0).getSeenStory());

        popup(home, strip, 2).findViewById(R.id.mLayoutEdit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditFriendActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(anna, edit.getIntExtra("id_user", -1));
        assertEquals("Anna Lee Smith", edit.getStringExtra("NAME_USER"));
        // Editing the own story opens MyStoryActivity and stores its story path under
        // KEY_UPDATE_STORY, not an EditFriendActivity intent.
        popup(home, strip, 1).findViewById(R.id.mLayoutEdit).performClick();
        Intent editOwn = shadowOf(home).getNextStartedActivity();
        assertEquals(MyStoryActivity.class.getName(), editOwn.getComponent().getClassName());
        assertEquals("/mine.png", AppPreferences.loadString(AppPreferences.KEY_UPDATE_STORY, app));

        // After the confirm dialog's OK, Bob is deleted and the strip drops from 4 to 3 items.
        popup(home, strip, 3).findViewById(R.id.mLayoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtOK).performClick();
        assertTrue(db.getUsersById(bob).isEmpty());
        assertEquals(3, strip.getAdapter().getItemCount());
        // Deleting the own story also resets KEY_ID_USER_STORY to -1.
        popup(home, strip, 1).findViewById(R.id.mLayoutDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtOK).performClick();
        assertEquals(-1, AppPreferences.loadInt(AppPreferences.KEY_ID_USER_STORY, app));
    }

    @Test
    public void chatListShowsLastMessagesOpensEachChatAndDeletesAfterSwipe() {
        // Home is opened first so that the Me user exists before its id is read.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        int me = AppPreferences.loadInt(AppPreferences.KEY_ID_ME, app);
        int bob = friend("Bob", null, 0);
        int single = conversation("Bob", 0, "/b.png");
        link(bob, single);
        message(single, bob, 2, "hi Bob");
        // Both messages share the time 1000, and the list is expected to show the later one,
        // "hello".
        message(single, bob, 1, "hello");
        int anna = friend("Anna Lee", null, 1);
        int group = conversation("Friends", 1, "/a.png()/b.png");
        link(anna, group);
        link(bob, group);
        // The group's last message is Anna's, so the preview is expected as her first name, a
        // colon and the text.
        message(group, me, 2, "hey all");
        message(group, anna, 1, "hi all");
        // KEY_ID_USER still holds the friend of the last chat opened (GAPS 5.11)
        AppPreferences.saveInt(AppPreferences.KEY_ID_USER, bob, app);
        // Pausing and resuming reloads the list with the rows added after setup.
        controller.pause().resume();
        RecyclerView chats = home.findViewById(R.id.mRcvChat);

        assertEquals("Friends", text(row(chats, 0), R.id.mTxtNameCon));
        assertEquals("Anna: hi all", text(row(chats, 0), R.id.mTxtLastMess));
        assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.mImgActiveGroup).getVisibility());
        assertEquals("hello", text(row(chats, 1), R.id.mTxtLastMess));

        // Opening a group stores its id, name and avatar string and starts MessengerGroupActivity.
        row(chats, 0).findViewById(R.id.mainLayout).performClick();
        assertEquals(MessengerGroupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(group, AppPreferences.loadInt(AppPreferences.KEY_ID_CON, app));
        assertEquals("Friends", AppPreferences.loadString(AppPreferences.KEY_NAME_CON, app));
        assertEquals("/a.png()/b.png", AppPreferences.loadString(AppPreferences.KEY_PATH_AVATAR, app));
        // Opening the single chat starts MessengerActivity and stores the conversation id and
        // Bob's id.
        row(chats, 1).findViewById(R.id.mainLayout).performClick();
        assertEquals(MessengerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(single, AppPreferences.loadInt(AppPreferences.KEY_ID_CON, app));
        assertEquals(bob, AppPreferences.loadInt(AppPreferences.KEY_ID_USER, app));

        ((SwipeLayout) row(chats, 1).findViewById(R.id.swipeLayout)).open(false);
        row(chats, 1).findViewById(R.id.ivDeleteChat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtCancel).performClick();
        // Cancel in the dialog keeps the conversation.
        assertEquals(1, db.getConversationsById(single).size());
        row(chats, 1).findViewById(R.id.ivDeleteChat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mTxtOK).performClick();
        // After OK the conversation query returns null and only the group remains.
        assertNull(db.getConversationsById(single));
        assertEquals(1, chats.getAdapter().getItemCount());

        // A message of type 6 with no text is previewed as a voice message.
        message(group, anna, 6, null);
        controller.pause().resume();
        assertEquals("Anna:sent a voice message", text(row(chats, 0), R.id.mTxtLastMess));
    }

    @Test
    public void groupWithoutPictureShowsItsActiveMemberOnTheSingleAvatar() {
        // The group has no picture, so its single avatar is expected to show the active mark of
        // its active member, Anna.
        int anna = friend("Anna Lee", null, 1);
        link(anna, conversation("Friends", 1, null));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView chats = home.findViewById(R.id.mRcvChat);
        assertEquals(View.VISIBLE, row(chats, 0).findViewById(R.id.mImgActive).getVisibility());
    }

    @Test
    public void unpaidHomeOpensSubscriptionAndSchedulesRemindersWhoseNotificationOpensHome() {
        // A stored NO_PAYMENT state makes Home open the subscription screen and schedule its
        // reminders.
        RecoverPrefs.saveString(app, RecoverPrefs.noPaymentState, "NO_PAYMENT");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals(SubscriptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // Two alarms are expected: code 0 at 19:00 and code 2 at 09:00.
        assertEquals(2, alarms.size());
        assertEquals(19, hour(alarms.get(0)));
        assertEquals(9, hour(alarms.get(2)));

        // Firing the first reminder sets notifyFirstKey and posts notification 8. The intent of
        // that notification opens Home.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecoverPrefs.getBoolean2(RecoverPrefs.notifyFirstKey, app));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void subscriptionReminderPostsEachOfItsTexts() {
        // The extras are count 4 and type "notiSub".
        Intent alarm = new Intent(app, AlarmRelaxReceiver.class).putExtra("count", 4).putExtra("type", "notiSub");
        Set<String> posted = new HashSet<>();
        // Notification 8 is replaced on each run, so only the latest text is read. Over 200 runs,
        // the set of texts collected must equal exactly the four strings.
        for (int i = 0; i < 200; i++) {
            new AlarmRelaxReceiver().onReceive(app, alarm);
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
            posted.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }

        assertTrue(RecoverPrefs.getBoolean2(RecoverPrefs.notifySubKey, app));
        assertEquals(new HashSet<>(Arrays.asList(app.getString(R.string.notiSub1), app.getString(R.string.notiSub2),
                app.getString(R.string.notiSub3), app.getString(R.string.notiSub4))), posted);
    }

    @Test
    public void paidUserGetsTheSuccessReminderAndNoSubscriptionScreen() {
        // NO_PAYMENT is stored, but the premium_year product is owned. Home is expected to switch
        // the state to ALREADY_PAYMENT and open no subscription screen.
        RecoverPrefs.saveString(app, RecoverPrefs.noPaymentState, "NO_PAYMENT");
        BillingClient.ownForTest("premium_year");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertEquals("ALREADY_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, app));
        assertNull(shadowOf(home).getNextStartedActivity());
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The success reminder, code 1, is set for 18:00.
        assertEquals(18, hour(alarms.get(1)));
    }

    /** Scheduled alarms by request code: 0 subscription, 1 success, 2 the daily first reminder. */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Every alarm must repeat daily. Alarms are keyed by their PendingIntent request code, and
        // a later alarm with the same code replaces an earlier one in the map.
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byCode = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byCode;
    }

    /**
     * The hour is read in the JVM's default time zone.
     */
    private static int hour(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarm.getTriggerAtMs());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Clicking a friend's picture must show the activity's menu popup. The popup's content view is
     * returned so the test can click one of its actions.
     */
    private View popup(HomeActivity home, RecyclerView strip, int position) {
        row(strip, position).findViewById(R.id.mImgFriend).performClick();
        assertTrue(home.getMenuPopup().isShowing());
        return home.getMenuPopup().getContentView();
    }

    /**
     * The main looper is idled first so the list has bound its rows. A position that is not laid
     * out gives a null holder and throws.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView strip, int position) {
        return text(row(strip, position), R.id.mTxtName);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The avatar is set to "/" plus the name plus ".png". The result is the id that insertUser
     * returns.
     */
    private int friend(String name, String story, int active) {
        StoryEntry user = new StoryEntry();
        user.setName(name);
        user.setAvatar("/" + name + ".png");
        user.setStory(story);
        user.setActiveStatus(active);
        return db.insertUser(user);
    }

    /**
     * type 0 is used for single chats and 1 for groups. The result is the id that
     * insertConversation returns.
     */
    private int conversation(String name, int type, String avatar) {
        SettingsData conversation = new SettingsData();
        conversation.setName(name);
        conversation.setType(type);
        conversation.setAvatar(avatar);
        return db.insertConversation(conversation);
    }

    /**
     * A ScreenOffset row links a user to a conversation.
     */
    private void link(int user, int conversation) {
        ScreenOffset link = new ScreenOffset();
        link.setUserId(user);
        link.setConversationId(conversation);
        db.insertUserConversation(link);
    }

    /**
     * Every message gets the time 1000L. The conversation and sender are passed both inside the
     * StoryItem and to insertMessage.
     */
    private void message(int conversation, int sender, int messageType, String text) {
        db.insertMessage(new StoryItem(text, 1000L, null, messageType, conversation, sender, -1, null, null, null), conversation, sender);
    }
}
