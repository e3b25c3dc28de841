/*
 * Downloads one image on a background thread and shows it in an ImageView. doInBackground fetches
 * and decodes the first URL passed to execute. onPostExecute, on the UI thread, sets the result on
 * the view. A failed download yields null, which clears the image.
 */
package com.norvivex.blackscreenoflife;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

final class ImageDownloadTask extends AsyncTask {
    /**
     * Task for downloading an image from the given url. 
     */
    final InfoActivity infoActivity;
    ImageView imageView;
    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first element of the parameters is used as the URL.
        return loadBitmap((String[])params);
    }
    @Override
    protected final void onPostExecute(Object result) {
        this.imageView.setImageBitmap((Bitmap)result);
    }

    /**
     * Fetches a bitmap from the given url.
     * @param params
     * 		The urls to load from.
     * @return
     * 		A bitmap loaded from the url, {@code null} on error.
     */
    private static Bitmap loadBitmap(String... params) {
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(params[0]);
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream inputStream = (InputStream)imageUrl.getContent()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch(Exception e) {
            // Any failure is swallowed here and leaves bitmap null: a malformed URL, a network
            // error, or content that is not an InputStream.
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Constructs a task for loading an image to the view.
     * @param infoActivity
     * 		A reference to the context.
     * @param imageView
     * 		The image view to load the image to.
     */
    public ImageDownloadTask(InfoActivity infoActivity, ImageView imageView) {
        this.infoActivity = infoActivity;
        this.imageView = imageView;
    }
}
