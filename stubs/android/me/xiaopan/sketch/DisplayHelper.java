// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to show an image in a view; commit() runs it.
 * A later request for the same view wins over an earlier one still loading.
 */
public class DisplayHelper {
    private static final String TAG = "Sketch";
    private static final String DRAWABLE_SCHEME = "drawable://";

    private final Sketch sketch;
    private final String uri;
    private final ImageView imageView;
    private MaxSize maxSize;
    private DisplayOptions options;

    DisplayHelper(Sketch sketch, String uri, ImageView imageView) {
        this.sketch = sketch;
        this.uri = uri;
        this.imageView = imageView;
        DisplayMetrics metrics = sketch.context.getResources().getDisplayMetrics();
        this.maxSize = new MaxSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The largest size to decode at; null decodes the image whole.
     */
    public DisplayHelper maxSize(MaxSize maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    DisplayHelper options(DisplayOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Starts the request; call it on the main thread.
     */
    public void commit() {
        sketch.currentRequests.put(imageView, this);
        if (uri == null || uri.trim().length() == 0) {
            sketch.currentRequests.remove(imageView);
            imageView.setImageDrawable(null);
            return;
        }

        if (uri.startsWith(DRAWABLE_SCHEME)) {
            sketch.currentRequests.remove(imageView);
            try {
                int resId = Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length()).trim());
                show(imageView.getContext().getResources().getDrawable(resId, imageView.getContext().getTheme()));
            } catch (RuntimeException e) {
                Log.w(TAG, "can't show " + uri, e);
                imageView.setImageDrawable(null);
            }
            return;
        }

        imageView.setImageDrawable(null);
        // Every request downloads or reads and decodes afresh in this stub, with no memory or disk
        // cache, unlike the Sketch library, which caches loaded images.
        sketch.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                sketch.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sketch.currentRequests.get(imageView) == DisplayHelper.this) {
                            sketch.currentRequests.remove(imageView);
                            if (bitmap != null) {
                                show(new BitmapDrawable(imageView.getResources(), bitmap));
                            }
                        }
                    }
                });
            }
        });
    }

    private void show(Drawable drawable) {
        if (options != null && options.getImageDisplayer() != null) {
            options.getImageDisplayer().display(imageView, drawable);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    private Bitmap load() {
        try {
            byte[] data = readData();
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
                int sampleSize = 1;
                while (decodeOptions.outWidth / sampleSize > maxSize.getWidth()
                        || decodeOptions.outHeight / sampleSize > maxSize.getHeight()) {
                    sampleSize *= 2;
                }
                decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            if (bitmap == null) {
                Log.w(TAG, "can't decode " + uri);
            }
            return bitmap;
        } catch (IOException e) {
            Log.w(TAG, "can't load " + uri, e);
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, "can't load " + uri, e);
            return null;
        }
    }

    private byte[] readData() throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        return readAll(new FileInputStream(uri));
    }

    private static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
