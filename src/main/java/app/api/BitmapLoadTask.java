/*
 * Downloads an image from a URL string on AsyncTask's background thread and then places the
 * decoded bitmap into the ImageView given at construction. Any failure while opening, reading or
 * decoding yields a null bitmap, which clears the view.
 */
package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public BitmapLoadTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        // Only the first argument is read; executing the task with no arguments throws
        // ArrayIndexOutOfBoundsException here, outside the try.
        String url = args[0];
        Bitmap bm;
        try {
            URL aURL = new URL(url);
            InputStream is = aURL.openStream();
            try {
                bm = BitmapFactory.decodeStream(is);
            } finally {
                // The stream is closed even when decoding throws.
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a malformed URL or an I/O error, is logged and turned into
            // a null result.
            bm = null;
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread after the download, so touching the view is allowed here; a null
        // bitmap leaves the view empty.
        this.imageView.setImageBitmap(bitmap);
    }
}
