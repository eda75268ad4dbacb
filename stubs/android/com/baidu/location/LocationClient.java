// Device stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. This stand-in has no location service: the location it reports is the one a run
 * or a test set with setTestLocation. start() reports it once, on the main thread, to every registered
 * listener (unless stopped first); with none set it reports nothing.
 */
public class LocationClient {
    private static volatile BDLocation testLocation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;
    private int startCount;

    public LocationClient(Context context) {
    }

    /**
     * The location every client reports from now on; null for none.
     */
    public static void setTestLocation(BDLocation location) {
        testLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final int thisStart = ++startCount;
        final BDLocation location = testLocation;
        if (location == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || thisStart != startCount) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
