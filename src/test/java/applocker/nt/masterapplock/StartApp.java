/*
 * Runs the app from its launcher entry through the first-pattern screen and captures the result.
 * Two apps are installed, the launcher intent is resolved to its activity class, and a four-dot
 * pattern is drawn. The screen texts are printed before and after the pattern, and a PNG of the
 * final screen is written out.
 */
package applocker.nt.masterapplock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import applocker.nt.masterapplock.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): opens the app from its launcher entry as Android does, draws the
 * first pattern, prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.installApp("com.example.camera", "Camera", 0, 1000);
        Host.installApp("com.example.mail", "Mail", 0, 2000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("nt.applocker.master");
        // For an activity alias, the resolved info names the alias, and targetActivity holds the
        // real class that is built next.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        System.out.println("Launcher entry: " + info.name + " -> " + info.targetActivity);
        Class<? extends Activity> activityClass = Class.forName(info.targetActivity).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("First screen: " + Host.texts(screen));
        // Cells are numbered row * 3 + column, so 0, 1, 2, 5 is the top row followed by the
        // middle-right dot.
        Host.drawPattern(activity.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5);
        Host.runEnqueuedWork();
        // Measuring and laying out again at the current size places the views that replaced the
        // pattern screen before their texts are read and the screen is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        System.out.println("After the pattern: " + Host.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
