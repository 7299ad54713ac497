/*
 * Drives a cold start under Robolectric. It launches whatever activity the package's launcher
 * intent names, waits for that activity to finish and hand over, launches the activity it started,
 * and waits for the loading indicator to go. It then lays out the window decor at a fixed 480x800
 * size and renders it into a PNG. It also writes an indented tree of the visible views, with their
 * id names and texts, to a text file and standard output.
 */
package com.selsalin.nextbus;

import static com.selsalin.nextbus.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsalin.nextbus.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The README's start command: starts the launcher activity as a new user would, from an empty
 * data folder, and leaves what the screen shows in target/screen.txt and target/screen.png.
 * Not part of the test run (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Drops any data layer cached by an earlier test in this JVM, since that layer's database
        // files belonged to the earlier test's sandbox.
        resetDataLayer();
        // getLaunchIntentForPackage resolves the launcher activity from the manifest, so no
        // activity class is named in advance.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity first = launch(launcherClass(launcher), launcher);
        // The first activity is expected to finish itself after starting the next one; waitUntil
        // idles the main looper so background work can post its results back.
        waitUntil(first::isFinishing);
        // Robolectric records started activities instead of running them, so the next one is taken
        // from the shadow and launched by hand.
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity activity = launch(launcherClass(next), next);
        View progress = activity.findViewById(R.id.progressLoading);
        // The null check covers a layout without progressLoading; otherwise the loop waits until
        // the view is gone or invisible.
        waitUntil(() -> progress == null || progress.getVisibility() != View.VISIBLE);

        View root = activity.getWindow().getDecorView();
        // The headless window has no screen size of its own, so the decor is measured and laid out
        // at exactly 480x800 before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw produce real pixels in the ARGB bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The text dump starts with the activity title on its own line.
        StringBuilder tree = new StringBuilder(activity.getTitle() + "\n");
        describe(root, "", tree);
        Files.writeString(new File("target", "screen.txt").toPath(), tree);
        System.out.print(tree);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) throws ClassNotFoundException {
        // The intent's component names the class; the unchecked cast assumes that class is an
        // Activity.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void describe(View view, String indent, StringBuilder sb) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName gives the id's bare name, such as progressLoading, without the
            // package.
            sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                describe(group.getChildAt(i), indent + "  ", sb);
            }
        }
    }
}
