/*
 * Runs MainActivity through setup and drains the main looper before reading any views. It then
 * renders the decor view into an ARGB_8888 bitmap the size of the window. Native graphics mode
 * makes that drawing produce real pixels.
 */
package com.tallevel.voicechanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallevel.voicechanger.activities.MainActivity;
import com.bianyin.voice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app under Robolectric, its host here, as the launcher would (README):
 * mvn -q test -Dtest=StartApp. Prints the main menu and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during start-up, so the menu list has its rows before
        // it is read.
        shadowOf(getMainLooper()).idle();

        ListView menu = activity.findViewById(R.id.menuListView);
        System.out.println("Main menu:");
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // Rows without a title view are skipped rather than cast.
            if (row.findViewById(R.id.titleTextView) != null) {
                System.out.println("  " + ((TextView) row.findViewById(R.id.titleTextView)).getText());
            }
        }

        View screen = activity.getWindow().getDecorView();
        // Setup has laid out the decor view, so its size is non-zero; createBitmap throws on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist under the working
        // directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
