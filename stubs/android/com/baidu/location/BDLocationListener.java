// Device stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members this app calls.
package com.baidu.location;

/**
 * Gets the locations a LocationClient reports, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
