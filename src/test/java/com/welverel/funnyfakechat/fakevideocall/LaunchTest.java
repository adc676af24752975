/*
 * Resolves the launcher entry through the package manager instead of naming the activity, builds
 * that class with Robolectric and checks that it is Home. It then walks the visible view tree to
 * print its texts and renders the decor view into a PNG. The FreshDatabase rule gives Home the
 * shipped database, and NATIVE graphics mode makes the drawn bitmap hold real pixels.
 */
package com.welverel.funnyfakechat.fakevideocall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welverel.funnyfakechat.fakevideocall.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app as a launcher would, MyApp and then the manifest's
 * MAIN/LAUNCHER activity, prints the texts the first screen shows and saves a screenshot of it to
 * target/first-screen.png. HomeScreenTest checks what Home does at the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Rule
    public FreshDatabase freshDatabase = new FreshDatabase();

    @Test
    public void startFromTheLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app, so only its own MAIN/LAUNCHER activity can
        // match.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // The resolved class name is written back onto the intent, so the built activity receives
        // the same explicit intent a launcher would send.
        launch.setClassName(app, launcher.activityInfo.name);
        // setup() drives create, start, post-create, resume and visible, so the window is laid out
        // before it is measured and drawn.
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        assertTrue(first instanceof HomeActivity);

        View root = first.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's size after layout, and a zero width or height here
        // would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // mkdirs creates the folder when it does not exist, and the path is relative to the
        // working directory of the test run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with its whole subtree, so hidden
        // texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text, buttons included, print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
