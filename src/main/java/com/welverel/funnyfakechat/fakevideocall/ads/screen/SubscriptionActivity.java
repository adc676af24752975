/*
 * Shows a subscription offer screen with a looping intro video, starts Play purchases for three
 * product ids read from remote config, and logs each step. onCreate builds the billing client,
 * closes the screen when a purchase is already found, and wires the buttons to onClick. Each buy
 * button stores a tag in RecoverPrefs under clickPayKey. onResume reads that tag together with
 * noPaymentState to log success or failure, then overwrites the tag with success or fail. A first
 * decline reveals the trial panel with a second looping video, tracked by isMainShown, and a later
 * decline finishes the activity.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingUtils;
import com.welverel.funnyfakechat.fakevideocall.ads.prefs.RecoverPrefs;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.HashMap;

public final class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created lazily in findView; maps view ids to views so each id is looked up with findViewById
     * once.
     */
    private HashMap _$_findViewCache;
    /**
     * Created in onCreate and null before then, which onActivityResult checks before delegating to
     * it.
     */
    private BillingClient billingHelper;
    /**
     * Stays false until playTrialVideo reveals the trial panel; after that, a decline through
     * txt7day or a failed main purchase finishes the activity instead of showing the panel again.
     */
    private boolean isMainShown;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intro);

        // Built before the purchase check below, which needs it, and kept for every later
        // launchPurchase and onActivityResult call.
        this.billingHelper = new BillingClient(this, "YOUR_PLAY_LICENSE_KEY");
        BillingUtils billingUtils = BillingUtils.instance;
        SubscriptionActivity subscriptionActivity = this;
        BillingClient billingClient = this.billingHelper;
        // finish() only schedules the close, so the setup below still runs.
        if (billingUtils.checkPurchase(subscriptionActivity, billingClient)) {

            finish();
        }
        ((TextView) findView(R.id.txt7day)).setOnClickListener(this);
        ((ImageButton) findView(R.id.lnBuyNow)).setOnClickListener(this);
        ((ImageView) findView(R.id.txtPurchase)).setOnClickListener(this);
        ((ConstraintLayout) findView(R.id.main2)).setOnClickListener(this);
        ((LinearLayout) findView(R.id.btnTrial)).setOnClickListener(this);

        ((TextView) findView(R.id.text_cancel)).setOnClickListener(this);
        ((TextView) findView(R.id.text_cancel_2)).setOnClickListener(this);
        TextView textView1 = (TextView) findView(R.id.text_cancel);
        TextView textView2 = (TextView) findView(R.id.text_cancel);
        // Underline the cancel text
        textView1.setPaintFlags(textView2.getPaintFlags() | 8);
        Uri parse = Uri.parse("android.resource://" + getPackageName() + "/2131623938");
        ((VideoView) findView(R.id.videoView)).setVideoURI(parse);
        ((VideoView) findView(R.id.videoView)).requestFocus();
        ((VideoView) findView(R.id.videoView)).start();
        ((VideoView) findView(R.id.videoView)).setOnPreparedListener(SubscriptionLoopListener.INSTANCE);
        ((ShimmerLayout) findView(R.id.shimmer_text)).startShimmerAnimation();
        // Draws an animated GIF from a raw resource into the txtPurchase image, which also works
        // as a buy button.
        Glide.with(this).asGif().load(Integer.valueOf(R.raw.btn_try_now)).into((ImageView) findView(R.id.txtPurchase));
    }

    /**
     * Only the intro video is paused here, and onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((VideoView) findView(R.id.videoView)).pause();
    }

    /**
     * Swaps the intro video for the trial panel: main2 is shown, the intro view is hidden, and
     * videoView2 plays a second raw video that IntroLoopListener loops. Setting isMainShown first
     * makes the next decline finish the activity.
     */
    private final void playTrialVideo() {
        this.isMainShown = true;
        ConstraintLayout constraintLayout = (ConstraintLayout) findView(R.id.main2);
        constraintLayout.setVisibility(View.VISIBLE);
        VideoView videoView = (VideoView) findView(R.id.videoView);
        videoView.setVisibility(View.GONE);
        Uri parse = Uri.parse("android.resource://" + getPackageName() + "/2131623937");
        ((VideoView) findView(R.id.videoView2)).setVideoURI(parse);
        ((VideoView) findView(R.id.videoView2)).requestFocus();
        ((VideoView) findView(R.id.videoView2)).start();
        ((VideoView) findView(R.id.videoView2)).setOnPreparedListener(IntroLoopListener.INSTANCE);
    }

    /**
     * Dispatches on the view id; a null view matches no branch and does nothing. Each branch
     * writes a tag to clickPayKey so that onResume can tell which flow came back.
     */
    @Override
    public void onClick(View view) {
        // Either cancel link logs the close event, marks the attempt as fail and closes the screen
        // at once, whatever isMainShown holds.
        if ((view != null && view.getId() == R.id.text_cancel) || (view != null && view.getId() == R.id.text_cancel_2)) {
            new Bundle().putString("closeMain2", "clickCloseMain2");
            BillingUtils.instance.logPaymentEvent("ClickCloseMain2", this);
            RecoverPrefs.saveString(this, RecoverPrefs.clickPayKey, "fail");
            finish();
        } else if (view != null && view.getId() == R.id.txt7day) {
            // The first decline shows the trial panel; once the panel is already shown, the same
            // tap closes the screen.
            if (!this.isMainShown) {
                playTrialVideo();

            } else {
                this.isMainShown = true;
                finish();
            }
            // Saved after both branches, so a later onResume reads fail, which matches no purchase
            // tag.
            RecoverPrefs.saveString(this, RecoverPrefs.clickPayKey, "fail");
        } else if (view != null && view.getId() == R.id.txtPurchase) {
            // The product id comes from the remote config key key_paid; onResume matches the tag
            // sub1_1_buy saved below.
            BillingUtils.instance.launchPurchase(this, this.billingHelper, FbConfigs.getInstance().getRemoteConfig().getString("key_paid"));
            BillingUtils billingUtils3 = BillingUtils.instance;
            SubscriptionActivity subscriptionActivity = this;
            billingUtils3.logPaymentEvent("sub1_1_buy", subscriptionActivity);
            RecoverPrefs.saveString(subscriptionActivity, RecoverPrefs.clickPayKey, "sub1_1_buy");
        } else if (view != null && view.getId() == R.id.lnBuyNow) {
            // The event name uses sub1_1_try, but the saved tag is sub_1_try, the spelling
            // onResume compares against, so both places must change together.
            BillingUtils.instance.launchPurchase(this, this.billingHelper, FbConfigs.getInstance().getRemoteConfig().getString("key_month"));
            BillingUtils billingUtils4 = BillingUtils.instance;
            SubscriptionActivity subscriptionActivity2 = this;
            billingUtils4.logPaymentEvent("sub1_1_try", subscriptionActivity2);
            RecoverPrefs.saveString(subscriptionActivity2, RecoverPrefs.clickPayKey, "sub_1_try");
        } else if (view != null && view.getId() == R.id.btnTrial) {
            // Unlike the other buy buttons, this one saves its tag before launchPurchase is
            // called.
            BillingUtils.instance.logPaymentEvent("sub1_2_try", this);
            RecoverPrefs.saveString(this, RecoverPrefs.clickPayKey, "sub1_2_try");
            BillingUtils.instance.launchPurchase(this, this.billingHelper, FbConfigs.getInstance().getRemoteConfig().getString("key_free"));

        }
    }

    /**
     * Purchase results go to the billing client first; only results it does not handle reach the
     * default handling.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        BillingClient billingClient = this.billingHelper;
        if (billingClient == null) {
            return;
        }
        if (!billingClient.handleActivityResult(i, i2, intent)) {
            super.onActivityResult(i, i2, intent);
        }
    }

    // Looks up a view by id, caching the result
    public View findView(int i) {
        // The cache is created on the first lookup. A null result is stored but reads back as
        // null, so a missing id is looked up again on every call.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    /**
     * Records fail but does not call super, so a back press leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        RecoverPrefs.saveString(this, RecoverPrefs.clickPayKey, "fail");
    }


    // Handles the outcome of a purchase flow started from this screen
    @Override
    protected void onResume() {
        // Restarts the intro video that onPause paused.
        super.onResume();
        ((VideoView) findView(R.id.videoView)).start();
        SubscriptionActivity subscriptionActivity = this;
        String readString = RecoverPrefs.readString(RecoverPrefs.clickPayKey, subscriptionActivity);
        // While noPaymentState is unset, nothing is logged or rewritten, so clickPayKey keeps its
        // tag.
        if (RecoverPrefs.readString(RecoverPrefs.noPaymentState, subscriptionActivity) != null) {
            String str = "success";

            // Example: tapping lnBuyNow saves sub_1_try. If noPaymentState reads NO_PAYMENT on
            // return, sub1_1_buy_fail is logged and the trial panel is shown, or the activity
            // finishes if the panel was already shown, and clickPayKey becomes fail.
            if ("NO_PAYMENT".equals(RecoverPrefs.readString(RecoverPrefs.noPaymentState, subscriptionActivity))) {
                if ("sub1_1_buy".equals(readString)) {
                    BillingUtils.instance.logPaymentEvent("sub1_1_buy_fail", subscriptionActivity);
                    if (this.isMainShown) {
                        this.isMainShown = true;
                        finish();
                    } else {
                        playTrialVideo();
                    }
                } else if ("sub_1_try".equals(readString)) {
                    BillingUtils.instance.logPaymentEvent("sub1_1_buy_fail", subscriptionActivity);
                    if (this.isMainShown) {
                        this.isMainShown = true;
                        finish();
                    } else {
                        playTrialVideo();
                    }
                } else if ("sub1_2_try".equals(readString)) {
                    // A failed trial started from the panel hides main2 without finishing the
                    // activity.
                    BillingUtils.instance.logPaymentEvent("sub1_2_try_fail", subscriptionActivity);
                    ConstraintLayout constraintLayout = (ConstraintLayout) findView(R.id.main2);
                    constraintLayout.setVisibility(View.GONE);
                }
                // Any NO_PAYMENT state leads to fail, even when the tag matched none of the
                // branches.
                str = "fail";
            } else {
                // Any other non-null state counts as a finished purchase: the main buy stores
                // ALREADY_PAYMENT, and either trial stores TRIAL_PAYMENT and sets triedState.
                if ("sub1_1_buy".equals(readString)) {
                    RecoverPrefs.saveString(subscriptionActivity, RecoverPrefs.noPaymentState, "ALREADY_PAYMENT");
                    BillingUtils.instance.logPaymentEvent("sub1_1_buy_success", subscriptionActivity);
                } else if ("sub_1_try".equals(readString)) {
                    RecoverPrefs.saveString(subscriptionActivity, RecoverPrefs.noPaymentState, "TRIAL_PAYMENT");
                    RecoverPrefs.putBoolean(RecoverPrefs.triedState, true, subscriptionActivity);
                    BillingUtils.instance.logPaymentEvent("sub1_1_try_success", subscriptionActivity);
                } else if ("sub1_2_try".equals(readString)) {
                    RecoverPrefs.saveString(subscriptionActivity, RecoverPrefs.noPaymentState, "TRIAL_PAYMENT");
                    RecoverPrefs.putBoolean(RecoverPrefs.triedState, true, subscriptionActivity);
                    BillingUtils.instance.logPaymentEvent("sub1_2_try_success", subscriptionActivity);
                }

            }
            // The tag is overwritten with success or fail, and neither value matches a purchase
            // tag, so a later onResume does not log the same outcome twice.
            RecoverPrefs.saveString(subscriptionActivity, RecoverPrefs.clickPayKey, str);
        }
    }


}
