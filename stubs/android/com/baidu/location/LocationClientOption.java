// Device stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: only the members this app calls.
package com.baidu.location;

/**
 * How a LocationClient locates: the stand-in locates the same way whatever is set, so the setters keep nothing.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
