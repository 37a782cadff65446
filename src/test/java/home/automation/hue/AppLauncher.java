/*
 * Runs up to 50 rounds. Each round builds the activity named by the last started intent, drains
 * the main looper, and collects the visible texts of the top window and of any showing dialog. The
 * loop stops once the collected texts stay equal with no new intent for five rounds in a row.
 * After that it draws the last top activity's window into a bitmap.
 */
package home.automation.hue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, with the stand-in bridge of stubs/ in the same process,
 * follows the activities it opens, then writes a screenshot (-Dscreenshot, default
 * target/screenshot.png) and prints the texts on screen. Not a test: it asserts nothing and the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The package manager resolves whichever activity the manifest marks for the launcher, so
        // no class name is written here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity top = null;
        List<String> texts = new ArrayList<>();
        // round caps the loop at 50 passes, and unchanged counts consecutive quiet passes, ending
        // the loop at 5. For example, if the first screen never changes and starts nothing, rounds
        // 1 through 5 raise unchanged to 5 and the loop ends after six rounds.
        for (int round = 0, unchanged = 0; round < 50 && unchanged < 5; round++) {
            if (intent != null) {
                // setup takes the new activity through create, start and resume. The previous top
                // is not destroyed; it is only no longer the one inspected.
                top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Idling runs queued main-thread work. The pause gives background threads time to post
            // more work, which the next round's idle then runs.
            Thread.sleep(200);
            // Reading the next started intent also takes it off the queue, so each started
            // activity is built only once.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            List<String> now = new ArrayList<>();
            collectTexts(top.getWindow().getDecorView(), now);
            // Dialogs have their own windows outside the activity's decor view, so the latest
            // dialog is walked separately while it still shows.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                collectTexts(dialog.getWindow().getDecorView(), now);
            }
            // A round counts as quiet only when the texts match the previous round exactly, order
            // included, and nothing new was started.
            unchanged = now.equals(texts) && intent == null ? unchanged + 1 : 0;
            texts = now;
        }
        View screen = top.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + top.getClass().getSimpleName() + " (screenshot " + path + ")");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    /**
     * A depth-first walk in child order. A view that is not visible is skipped together with its
     * whole subtree. Only non-empty texts are kept, which includes buttons and edit fields because
     * they extend TextView.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
