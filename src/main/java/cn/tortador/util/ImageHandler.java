/*
 * Shrinks an image, read from a content Uri or a file path, by a power-of-two sample so its longer
 * side ends up near 1024 pixels or less. The result is written as a JPEG at quality 80 to the
 * output path. The public handle(Listener) runs the work on a new thread and posts the outcome to
 * the main Looper, so the listener is called on the main thread. The source is opened twice: once
 * to read only the image size, then again to decode at the chosen sample.
 */
package cn.tortador.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片处理：缩小到长边不超过1024像素，压缩成JPEG保存到指定路径。在子线程中处理，在主线程回调
 */
public class ImageHandler {
    private static final int MAX_SIZE = 1024;
    private static final int QUALITY = 80;

    /**
     * The Uri constructor sets context and inUri, and the path constructor sets inPath; open()
     * reads inUri when it is non-null and inPath otherwise.
     */
    private Context context;
    private Uri inUri;
    private String inPath;
    private String outPath;

    public ImageHandler(Context context, Uri inUri, String outPath) {
        this.context = context;
        this.inUri = inUri;
        this.outPath = outPath;
    }

    public ImageHandler(String inPath, String outPath) {
        this.inPath = inPath;
        this.outPath = outPath;
    }

    public void handle(final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the worker thread; the boolean is final so the posted Runnable can
                // read it on the main thread.
                final boolean success = handle();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean handle() {
        try {
            // 先读取尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header: outWidth and outHeight are filled in and no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true;
            InputStream in = open();
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // A non-positive size means the data could not be read as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }

            // 计算缩小倍数
            int longSide = Math.max(options.outWidth, options.outHeight);
            int inSampleSize = 1;
            // Doubles until the long side divided by the sample fits. For example, a 4000x3000
            // image gives 4000, then 2000, then 1000, so inSampleSize is 4 and the decoded bitmap
            // is about 1000x750.
            while (longSide / inSampleSize > MAX_SIZE) {
                inSampleSize *= 2;
            }
            // Fresh options clear inJustDecodeBounds so the second decode returns pixels; the
            // stream is reopened because the first one was consumed and closed.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            in = open();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (bitmap == null) {
                return false;
            }

            // 压缩保存
            File outFile = new File(outPath);
            File parent = outFile.getParentFile();
            // If the output folder can't be created, the decoded bitmap is recycled to free its
            // memory before failing.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                bitmap.recycle();
                return false;
            }
            FileOutputStream out = new FileOutputStream(outFile);
            boolean result;
            try {
                // compress writes straight into the file; the finally closes the stream and
                // recycles the bitmap whether or not compress succeeded.
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private InputStream open() throws IOException {
        if (inUri != null) {
            InputStream in = context.getContentResolver().openInputStream(inUri);
            // openInputStream can return null, for example when the provider has crashed; throwing
            // IOException makes handle() report failure.
            if (in == null) {
                throw new IOException("can not open " + inUri);
            }
            return in;
        }
        return new FileInputStream(inPath);
    }

    /**
     * Receives the outcome of handle(Listener) on the main thread.
     */
    public interface Listener {
        void onSuccess();

        void onFailed();
    }
}
