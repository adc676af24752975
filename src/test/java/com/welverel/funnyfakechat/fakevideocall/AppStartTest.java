/*
 * Runs the app-level checks on top of AppTestBase: the remote config defaults after start-up, a
 * round trip through the database shipped with the app, what happens when a database file cannot
 * be copied, and the purchase state that BillingUtils writes to RecoverPrefs. Each test depends on
 * the fresh database and the cleared product ownership that the base class sets up, so the tests
 * can run in any order.
 */
package com.welverel.funnyfakechat.fakevideocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingUtils;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;
import com.welverel.funnyfakechat.fakevideocall.database.DatabaseHelper;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.SettingsData;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.StoryEntry;
import com.welverel.funnyfakechat.fakevideocall.messenger.model.ScreenOffset;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class AppStartTest extends AppTestBase {
    @Test
    public void appStartAppliesRemoteConfigDefaultsAndKeepsThemAfterTheFailedFetch() {
        // The application Robolectric builds is the manifest's MyApp, so its start-up code has
        // already run before the test body.
        assertTrue(app instanceof MyApp);
        // Draining the main looper lets queued start-up work, including the remote config fetch,
        // finish, so the assertions see the values that remain afterward.
        shadowOf(Looper.getMainLooper()).idle();
        FbConfigs configs = FbConfigs.getInstance();
        // The in-app defaults are expected here: the paid and free product keys and the country
        // entry.
        assertEquals("premium_year", configs.getRemoteConfig().getString("key_paid"));
        assertEquals("premium_lifetime", configs.getRemoteConfig().getString("key_free"));
        assertEquals("", configs.getRemoteConfig().getString("countryRate"));
    }

    @Test
    public void shippedDatabaseStoresAndReadsBackAUserAndAConversation() {
        // One user row, one conversation row and a link row that joins them, each id taken from
        // the insert that created it.
        StoryEntry user = new StoryEntry();
        user.setName("Anna");
        user.setAvatar("/a.png");
        user.setFriendType(1);
        int idUser = db.insertUser(user);
        SettingsData conversation = new SettingsData();
        conversation.setName("Anna");
        conversation.setColor("#0381FC");
        conversation.setAvatar("/a.png");
        int idCon = db.insertConversation(conversation);
        ScreenOffset link = new ScreenOffset();
        link.setUserId(idUser);
        link.setConversationId(idCon);
        db.insertUserConversation(link);

        // Reading back by id checks that name, friend type and colour survive the round trip, and
        // that the link maps the conversation back to the user.
        ArrayList<StoryEntry> users = db.getUsersById(idUser);
        assertEquals("Anna", users.get(0).getName());
        assertEquals(1, users.get(0).getFriendType());
        SettingsData read = db.getConversationsById(idCon).get(0);
        assertEquals("Anna", read.getName());
        assertEquals("#0381FC", read.getColor());
        assertEquals(idUser, db.getUserConversationId(idCon));
    }

    @Test
    public void aDatabaseThatCannotBeCopiedIsReportedAndLeavesNoFileToOpenLater() throws Exception {
        // AppTestBase's @Before has already opened the shipped database through ChatDataManager,
        // and clearing DatabaseHelper's static fields again makes the new helper start from
        // nothing instead of reusing that open database.
        freshDatabase.before();
        // Opening Missing.db must throw IllegalStateException, and the check after it expects no
        // partial file at the database path.
        assertThrows(IllegalStateException.class, () -> new DatabaseHelper(app).openDatabase("Missing.db"));
        assertFalse(app.getDatabasePath("Missing.db").exists());
    }

    @Test
    public void purchaseCheckSavesNoPaymentWhileBillingAnswersUnpaidAndTrialForAnOwnedPaidProduct() {
        // A bare Activity built through setup() is enough as the context for billing and for the
        // preference read afterward.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no product owned, checkPurchase is expected to store NO_PAYMENT under
        // noPaymentState.
        BillingUtils.instance.checkPurchase(activity, new BillingClient(activity, "key"));
        assertEquals("NO_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, activity));
        // Owning premium_year, the paid key from remote config, changes the stored state to
        // TRIAL_PAYMENT on the next check, and AppTestBase's ownNothing clears that ownership
        // after the test.
        BillingClient.ownForTest("premium_year");
        BillingUtils.instance.checkPurchase(activity, new BillingClient(activity, "key"));
        assertEquals("TRIAL_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, activity));
    }
}
