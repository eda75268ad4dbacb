/*
 * Records one ticket use that Gson fills from JSON. The creation time is formatted on first
 * request and the string is kept.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 饮用券使用记录
 */
public class WaterTicketUseHistory {

    /**
     * 饮用券名字
     */
    @SerializedName("piaoName")
    private String name; 									// 如： 普通桶装水 农夫山泉桶装水

    /**
     * 剩余
     */
    @SerializedName("kuseNum")
    private int surplus;

    /**
     * 使用数量
     */
    @SerializedName("piaoNum")
    private int useNumber;

    /**
     * 消费日期
     */
    @SerializedName("createTime")
    private long createTime;
    /**
     * Marked transient, so Gson skips it; it only caches the output of getCreateTimeFormatted.
     */
    private transient String createTimeFormatted;

    public String getName() {
        return name;
    }

    public int getSurplus() {
        return surplus;
    }

    public int getUseNumber() {
        return useNumber;
    }

    public String getCreateTimeFormatted() {
        if (createTimeFormatted == null) {
            // createTime is read as epoch milliseconds and formatted in the device's default time
            // zone. For example, 0 shows as "1970-01-01 08:00" on a UTC+8 device.
            createTimeFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime));
        }
        return createTimeFormatted;
    }

}
