package hk.obvotix.cpm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Fetches images off the UI thread and shows each in its view. In CORRECT mode a view that a list
 * row has meanwhile reused for another url keeps that other image.
 */
public class ImageDownloader {
    public enum Mode { CORRECT }

    private Mode mode = Mode.CORRECT;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void download(String url, ImageView imageView) {
        // The view remembers the url it is to show; a late answer for an older url is dropped.
        imageView.setTag(url);
        // Clears the previous image at once, so a reused row doesn't show another row's picture
        // while this one loads.
        imageView.setImageDrawable(null);
        // Uses the thread pool so that downloads run side by side instead of queuing on the serial
        // executor.
        new BitmapDownloaderTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final WeakReference<ImageView> imageViewReference;

        BitmapDownloaderTask(String url, ImageView imageView) {
            this.url = url;
            // A weak reference, so a running download doesn't keep a discarded view alive.
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream gives null for undecodable data, which is handled the same way as a
                // failed download.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                System.out.println("Image download failed: " + url + " " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            // On a failed download, or once the view is gone, the view is left empty.
            if (bitmap != null && imageView != null
                    && (mode != Mode.CORRECT || url.equals(imageView.getTag()))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
