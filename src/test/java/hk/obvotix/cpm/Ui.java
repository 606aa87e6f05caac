package hk.obvotix.cpm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the tests and the start: waiting for the app's background work, finding views, feed data. */
class Ui {
    /**
     * Runs the main looper, its clock going on with real time so that layout passes run, until a
     * condition holds: for work that the app does on other threads.
     */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s of real time. Each round moves the looper clock 20 ms and sleeps 20
        // ms, so other threads get time to work. With a condition that is always true, exactly one
        // round runs.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under root that shows text. */
    static View withText(View root, String text) {
        // The search is depth first, parent before children, and needs the whole text to match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the app started last, or null. */
    static Intent started() {
        // The returned intent is removed from the queue, so each call gives the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Has the feed stand-in serve these records (articles and listings) from now on. */
    static void serve(String records) throws Exception {
        File data = File.createTempFile("feeds", ".xml");
        data.deleteOnExit();
        Files.write(data.toPath(), ("<data>" + records + "</data>").getBytes(StandardCharsets.UTF_8));
        // Set before starting the server. The server reads the file on each request, so a later
        // call switches the data even when a server already runs.
        System.setProperty("stub.data", data.getPath());
        feedstub.FeedServer.ensureRunning();
    }
}
