package hk.obvotix.cpm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the launcher does, under Robolectric: SplashScreen, then the activity it
 * opens. Prints what the main screen shows and saves it as target/start.png. Not part of the tests:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The stub server must be up before SplashScreen makes its first request.
        feedstub.FeedServer.ensureRunning();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // An array, so the lambda can store the intent it finds.
        Intent[] next = new Intent[1];
        // Robolectric records the activity SplashScreen starts without launching it, so it is
        // built here from the captured intent.
        Ui.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The home feed, then its first thumbnail.
        TextView header = main.findViewById(R.id.textHeader);
        // The header and the thumbnail both load in the background; without these waits the saved
        // screen could be blank.
        Ui.waitUntil(() -> header.getText().length() > 0);
        ImageView thumbnail = main.findViewById(R.id.imageThumbnail);
        Ui.waitUntil(() -> thumbnail.getDrawable() != null);

        View screen = main.getWindow().getDecorView();
        print(screen);
        // NATIVE graphics mode makes draw render real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen as target/start.png");
    }

    private static void print(View view) {
        // Only what lies on the screen: the pager's other pages are laid out beside it.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, so the text prints in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
