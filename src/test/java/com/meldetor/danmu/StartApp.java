/*
 * Launches the activity the manifest declares as the launcher for the app's package. It then
 * advances the main looper past the splash and opens the main activity that the splash asked for.
 * Once the channel pager has pages, it prints every visible text and renders the decor view into a
 * PNG file.
 */
package com.meldetor.danmu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldetor.danmu.app.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part. The replacement server is already running (DanmuTestRunner);
 * this launches the manifest's launcher activity, lets the splash pass to the main screen, prints
 * the screen's visible texts and saves it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.meldetor.danmu");
        // Resolves against the manifest; get(0) takes the first match and throws when no launcher
        // is declared.
        List<ResolveInfo> launchers = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryIntentActivities(launch, 0);
        // The activity name is fully qualified; asSubclass fails if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity welcome = start(launcher, launch);
        System.out.println("launched " + welcome.getClass().getSimpleName());

        // The welcome splash runs for 3 s; then, at most 1 s later, the main screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // next takes the intent the welcome screen started, checks that it names MainActivity, and
        // builds that activity from it.
        MainActivity main = next(welcome, MainActivity.class);
        // Four more seconds of simulated time let delayed tasks posted by the main screen run
        // before the pager is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // Requires pager child views, not just the view itself, so the pages built from the
        // server's reply are in place.
        waitFor("the channels tab", () -> main.findViewById(R.id.MainAllChallenlViewPager) != null
                && ((ViewGroup) main.findViewById(R.id.MainAllChallenlViewPager)).getChildCount() > 0);
        // Real time lets the network threads deliver their replies; the waitFor below, with a
        // condition that is always true, then idles the main looper once so those replies are
        // handled.
        Thread.sleep(1500);
        waitFor("idle", () -> true);

        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Main screen texts:" + texts);

        // Native graphics mode makes draw produce real pixels; a zero width or height from an
        // unlaid-out view would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with its whole subtree.
     * It appends each non-empty TextView text, buttons and edit fields included, on its own
     * indented line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
