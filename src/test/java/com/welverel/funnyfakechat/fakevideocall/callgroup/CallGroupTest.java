/*
 * pickAndShow runs the same round trip on CallGroupActivity, CallGroup3Activity and
 * CallGroup4Activity: click a slot, check the Gallery intent, stop the screen, store a path under
 * the slot's key and bring the screen back. After the return, that slot's placeholder must be gone
 * while another slot's placeholder stays visible, so only the picked slot changes. The reject test
 * checks that the screen finishes and that the stored picture is cleared once the screen is torn
 * down.
 */
package com.welverel.funnyfakechat.fakevideocall.callgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.AppTestBase;
import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.gallery.GalleryActivity;
import com.welverel.funnyfakechat.fakevideocall.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 14: each call screen sends a slot to the Gallery with its TYPE, shows the image the Gallery
 * stored under that TYPE's key (GalleryAdapter's routing) on return, and the reject button ends
 * the call.
 */
public class CallGroupTest extends AppTestBase {
    @Test
    public void eachScreenPicksASlotImageThroughTheGalleryAndShowsIt() {
        // Each call gives the slot to click, the TYPE it must send, the pref key read on return,
        // that slot's placeholder and a placeholder from a different slot.
        pickAndShow(CallGroupActivity.class, R.id.mLnAddCall2, 10, AppPreferences.KEY_CALL_FRIEND,
                R.id.img_callImage, R.id.mImgAvatarCall);
        pickAndShow(CallGroup3Activity.class, R.id.mRlImg2, 14, AppPreferences.KEY_CALL_FRIEND2,
                R.id.img2, R.id.img1);
        pickAndShow(CallGroup4Activity.class, R.id.mRlImg4, 16, AppPreferences.KEY_CALL_FRIEND4,
                R.id.mImg4, R.id.mImg3);
    }

    @Test
    public void rejectEndsTheCallAndClearsThePickedImages() {
        ActivityController<CallGroup4Activity> call =
                Robolectric.buildActivity(CallGroup4Activity.class).setup();
        // The path is stored after setup, so only the reject and the teardown that follows can
        // clear it.
        AppPreferences.saveString(app, AppPreferences.KEY_CALL_FRIEND1, "/a.png");
        call.get().findViewById(R.id.mLnRejectCall).performClick();
        assertTrue(call.get().isFinishing());
        // The key is checked only after the whole teardown, so clearing it in pause, stop or
        // destroy all satisfy the assertion.
        call.pause().stop().destroy();
        assertNull(AppPreferences.loadString(AppPreferences.KEY_CALL_FRIEND1, app));
    }

    private void pickAndShow(Class<? extends Activity> screen, int slot, int type, String key,
            int slotPlaceholder, int otherPlaceholder) {
        ActivityController<? extends Activity> call = Robolectric.buildActivity(screen).setup();
        Activity activity = call.get();
        activity.findViewById(slot).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(type, gallery.getIntExtra("TYPE", 0));

        // The Gallery covers the call screen, stores the picked path and finishes.
        call.pause().stop();
        AppPreferences.saveString(app, key, "/picked.png");
        call.restart().start().resume();
        assertEquals(View.GONE, activity.findViewById(slotPlaceholder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(otherPlaceholder).getVisibility());
        // The slot and everything inside it must contain no TextView, so no label is drawn over
        // the picture.
        assertNoTextOver(activity.findViewById(slot));
    }

    /** Nothing but the picked photo and the hidden "+" shows in a slot. */
    private static void assertNoTextOver(View view) {
        // The recursion visits every descendant, and any TextView subclass such as a Button or an
        // EditText fails the check.
        assertFalse(view instanceof TextView);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertNoTextOver(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
