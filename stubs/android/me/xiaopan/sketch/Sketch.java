// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows images from "http(s)://" addresses, file paths and "drawable://RESOURCE_ID" in ImageViews: loaded and decoded off the main thread, shown on it.
 */
public class Sketch {
    private static Sketch instance;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "sketch-load");
            thread.setDaemon(true);
            return thread;
        }
    });
    /** The request each view shows last (touched on the main thread only). */
    final WeakHashMap<ImageView, DisplayHelper> currentRequests = new WeakHashMap<ImageView, DisplayHelper>();

    private Sketch(Context context) {
        this.context = context;
    }

    public static synchronized Sketch with(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new Sketch(appContext != null ? appContext : context);
        }
        return instance;
    }

    public DisplayHelper display(String uri, ImageView imageView) {
        return new DisplayHelper(this, uri, imageView);
    }
}
