/*
 * Pairs a time value with its display text. build is the only way to set them, and only desc can
 * be read back.
 */
package cn.tortador.bean;

/**
 * 送水日期
 */
public class SendWaterDate {
    private long time;
    private String desc;

    public static SendWaterDate build(long time, String desc) {
        SendWaterDate sendWaterDate = new SendWaterDate();
        sendWaterDate.time = time;
        sendWaterDate.desc = desc;
        return sendWaterDate;
    }

    public String getDesc() {
        return desc;
    }
}
