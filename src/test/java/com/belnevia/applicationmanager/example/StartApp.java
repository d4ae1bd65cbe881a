/*
 * Seeds a sample-apps folder with three apps, starts MainActivity under Robolectric with native
 * graphics, and waits until loading has changed the title. It then forces a full-screen measure
 * and layout so the RecyclerView attaches its rows, reads each row's two labels, and draws the
 * decor view into a bitmap that is saved as a PNG. The installs come before the activity is built,
 * and the layout comes before the rows are read, because rows that were never laid out are not
 * children of the list.
 */
package com.belnevia.applicationmanager.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnevia.applicationmanager.MainActivity;
import com.belnevia.applicationmanager.R;
import com.belnevia.applicationmanager.SampleApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher would, on a device holding three user apps, then prints the
 * main list and writes target/start.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The folder sits under target, which a Maven clean removes; mkdirs returns false when the
        // folder already exists, and that result is ignored.
        File apps = new File("target/sample-apps");
        apps.mkdirs();
        SampleApps.install(apps, "com.example.notes", "Notes", "1.2", 12, false);
        SampleApps.install(apps, "com.example.camera", "相机", "3.0", 7, false);
        SampleApps.install(apps, "com.example.weather", "Weather", "2.5.1", 9, false);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The title is polled rather than read straight after setup, so printing and reading the
        // rows wait until the title has this prefix.
        SampleApps.idleUntil(() -> activity.getTitle().toString().startsWith("应用程序管理("));
        System.out.println(activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View root = activity.getWindow().getDecorView();
        // 1233 by 2673 pixels is the configured 411 by 891 dp at xxhdpi, where the density factor
        // is 3 (411 × 3 = 1233, 891 × 3 = 2673), so the screenshot matches the qualifier's screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1233, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2673, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1233, 2673);
        // Only rows the RecyclerView attached during this layout are counted, so apps below the
        // bottom edge would not be printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textView1)).getText() + " | " + ((TextView) row.findViewById(R.id.textView2)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
