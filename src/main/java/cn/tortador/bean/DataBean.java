/*
 * Holds a current-date string and a time-index string, both exposed only through getters.
 */
package cn.tortador.bean;

public class DataBean {
    private String nowDate;
    private String timeIndex;

    public String getNowDate() {
        return nowDate;
    }

    public String getTimeIndex() {
        return timeIndex;
    }
}
