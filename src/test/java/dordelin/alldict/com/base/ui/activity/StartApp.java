package dordelin.alldict.com.base.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.FileOutputStream;

import dordelin.alldict.com.base.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, types the word given as -Dword into the input, presses search,
 * prints the rows of the result list and saves the screen as target/screen.png. Not part of the
 * test run: see README.md for its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Real frames, as on a device, so that the slide-out of the old results' snapshot is drawn
        // at its end and not over the list.
        ShadowView.setUseRealDrawTraversals(true);
        // setupActivity brings the activity to resumed and visible, so its views are laid out.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView input = activity.findViewById(R.id.et_word);
        input.setText(System.getProperty("word", "kot"));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives real time to threads off the main looper, since idleFor only moves the looper's
        // clock.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        RecyclerView list = activity.findViewById(R.id.rv);
        System.out.println("Results for '" + input.getText() + "':");
        // Only rows attached to the list are printed, and the cast throws if a row is not a
        // TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
        TextView empty = activity.findViewById(R.id.tv_empty);
        if (((View) empty.getParent()).getVisibility() == View.VISIBLE) {
            System.out.println("  " + empty.getText());
        }

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
