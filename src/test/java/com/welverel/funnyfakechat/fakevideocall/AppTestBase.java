/*
 * Base for the app tests: JUnit applies the FreshDatabase rule before any @Before method, so
 * openDatabase builds its ChatDataManager on a fresh copy.
 */
package com.welverel.funnyfakechat.fakevideocall;

import android.app.Application;

import com.welverel.funnyfakechat.fakevideocall.ads.prefs.BillingClient;
import com.welverel.funnyfakechat.fakevideocall.database.ChatDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: a fresh database, the application and its ChatDataManager; no product stays owned. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ChatDataManager db;

    @Before
    public void openDatabase() {
        db = new ChatDataManager(app);
    }

    @After
    public void ownNothing() {
        // Called with no products, ownForTest leaves nothing owned, so a purchase made in one test
        // cannot affect the next.
        BillingClient.ownForTest();
    }
}
