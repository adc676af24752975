/*
 * Robolectric tests for the screens reached from Home beside the chats: the info screen, the
 * rating dialog, the rating screen and the subscription screen. Each test builds an activity,
 * clicks its views, and then checks three things: the values stored through AppPreferences or
 * RecoverPrefs, the intent the activity started, and whether it is finishing. Where Home opens a
 * screen, the intent captured from Home's shadow is passed to the next buildActivity, so the test
 * follows the same path the app takes. The subscription tests keep an ActivityController so that
 * pause().resume() can stand in for coming back from a purchase.
 */
package com.welverel.funnyfakechat.fakevideocall.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;
import com.welverel.funnyfakechat.fakevideocall.ads.screen.RateActivity;
import com.welverel.funnyfakechat.fakevideocall.ads.screen.SubscriptionActivity;
import com.welverel.funnyfakechat.fakevideocall.dialogs.RatingDialog;
import com.welverel.funnyfakechat.fakevideocall.info.InforActivity;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Jobs 16, 17 and 18: the info screen, the two rating screens and the subscription screen. */
public class HomeSideScreensTest extends AppTestBase {
    @Test
    public void infoScreenStoresAndShowsTheUiChoice() {
        // The info screen is built from the intent Home started when its info icon was clicked,
        // not from a fresh intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mImgInfo).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        InforActivity info = Robolectric.buildActivity(InforActivity.class, next).setup().get();
        // Both UI choice panels stay hidden until the version row is tapped, and one tap shows
        // both of them.
        assertEquals(View.GONE, info.findViewById(R.id.layoutOldUI).getVisibility());
        info.findViewById(R.id.layoutVersion).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutOldUI).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.layoutNewUI).getVisibility());

        info.findViewById(R.id.checkBoxOld).performClick();
        // Tapping the old-UI box stores 0 under KEY_VERSION right away, before any other action.
        assertEquals(0, AppPreferences.loadInt(AppPreferences.KEY_VERSION, app));
        // A second InforActivity built without an intent has only the stored 0 to go on, so its
        // label and boxes show that the choice is read back from preferences.
        InforActivity again = Robolectric.buildActivity(InforActivity.class).setup().get();
        assertEquals(app.getString(R.string.string_oldui), ((TextView) again.findViewById(R.id.mTxtVersion)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxOld)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxNew)).isChecked());

        // Unchecking the checked box checks the other one, so one choice always stays stored.
        again.findViewById(R.id.checkBoxOld).performClick();
        // After the toggle the stored value is 1, and the test pairs 1 with the new-UI label and
        // the checked new box.
        assertEquals(1, AppPreferences.loadInt(AppPreferences.KEY_VERSION, app));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxNew)).isChecked());
        assertEquals(app.getString(R.string.string_newui), ((TextView) again.findViewById(R.id.mTxtVersion)).getText().toString());
    }

    @Test
    public void ratingDialogOnHomeStoresRateCountryAndOpensTheStore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dialog is built directly on the Home activity, so the store intent it starts is
        // recorded on Home's shadow.
        RatingDialog dialog = new RatingDialog(home);
        dialog.show();
        dialog.findViewById(R.id.btnRating).performClick();

        // One click on the rating button sets RATE_COUNTRY and starts an ACTION_VIEW intent for
        // the market URI of this app's own package.
        assertTrue(AppPreferences.readBoolean("RATE_COUNTRY", app));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // The dialog is still open right after the click; only after the main looper is advanced
        // 500 ms does isShowing turn false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateActivityFiveStarsStoresRateSuccessAndOpensTheStore() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // A five-star tap does three things in the click itself: it stores rateSuccessKey, opens
        // the store page and finishes the screen.
        rate.findViewById(R.id.imgStar5).performClick();

        assertTrue(RecoverPrefs.getBoolean2(RecoverPrefs.rateSuccessKey, app));
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void rateActivityLowStarsOnlyCloseTheScreen() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        // A two-star tap leaves rateSuccessKey false and starts nothing, because the next started
        // activity is null. It still finishes the screen.
        rate.findViewById(R.id.imgStar2).performClick();

        assertFalse(RecoverPrefs.getBoolean2(RecoverPrefs.rateSuccessKey, app));
        assertNull(shadowOf(rate).getNextStartedActivity());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void subscriptionButtonsReactToTheirUnpaidPurchaseWithAlignedClickValues() {
        // The controller is kept so that pause().resume() can replay a return from the billing
        // flow with the purchase still unpaid.
        ActivityController<SubscriptionActivity> controller = Robolectric.buildActivity(SubscriptionActivity.class).setup();
        SubscriptionActivity screen = controller.get();
        // When nothing is owned, opening the screen records NO_PAYMENT and hides the trial panel
        // main2.
        assertEquals("NO_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, app));
        View trialPanel = screen.findViewById(R.id.main2);
        assertEquals(View.GONE, trialPanel.getVisibility());

        // Each buy button writes its own product tag to clickPayKey before the purchase starts;
        // for lnBuyNow the tag is sub_1_try.
        screen.findViewById(R.id.lnBuyNow).performClick();
        assertEquals("sub_1_try", RecoverPrefs.readString(RecoverPrefs.clickPayKey, app));
        // Resuming with the purchase unpaid overwrites clickPayKey with "fail". After sub_1_try it
        // also shows the trial panel.
        controller.pause().resume();
        assertEquals(View.VISIBLE, trialPanel.getVisibility());
        assertEquals("fail", RecoverPrefs.readString(RecoverPrefs.clickPayKey, app));

        // The trial button writes sub1_2_try, and its unpaid resume hides the panel again. So the
        // panel's visibility follows whichever button failed last.
        screen.findViewById(R.id.btnTrial).performClick();
        assertEquals("sub1_2_try", RecoverPrefs.readString(RecoverPrefs.clickPayKey, app));
        controller.pause().resume();
        assertEquals(View.GONE, trialPanel.getVisibility());

        // For sub1_1_buy the screen stays open through the click and closes only on the unpaid
        // resume that follows. The payment state is still NO_PAYMENT after that.
        screen.findViewById(R.id.txtPurchase).performClick();
        assertEquals("sub1_1_buy", RecoverPrefs.readString(RecoverPrefs.clickPayKey, app));
        assertFalse(screen.isFinishing());
        controller.pause().resume();
        assertTrue(screen.isFinishing());
        assertEquals("NO_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, app));
    }

    @Test
    public void subscriptionCancelAndBackRecordFailAndOnlyCancelCloses() {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // clickPayKey is seeded with a real tag so that the overwrite by back-press can be seen.
        RecoverPrefs.saveString(app, RecoverPrefs.clickPayKey, "sub1_1_buy");
        screen.onBackPressed();
        assertEquals("fail", RecoverPrefs.readString(RecoverPrefs.clickPayKey, app));
        // Back records "fail" but leaves the screen open; only text_cancel finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.text_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void subscriptionScreenClosesAtOnceForAProductTheTestGranted() {
        // The product is marked owned before the activity exists. Setup alone therefore finishes
        // the screen and records ALREADY_PAYMENT.
        BillingClient.ownForTest("premium_lifetime");
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("ALREADY_PAYMENT", RecoverPrefs.readString(RecoverPrefs.noPaymentState, app));
    }
}
