/*
 * Holds delivery options from one response: the goods list and the time slots from dictValueList.
 * getTimePeriods and getWaterProductNames turn those lists into label arrays in the same index
 * order as their source lists, so a picked index maps straight back to its entry.
 * getSendWaterDates builds a fixed 30-day run of dates starting today.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SendWaterData {
    @SerializedName("goodsList")
    private List<WaterProduct> waterProductList;
    @SerializedName("dictValueList")
    private List<SendWaterTime> sendWaterTimeList;
    /**
     * Transient, so Gson skips it. getWaterProductNames fills it and then reuses it on later calls
     * without rebuilding it.
     */
    private transient String[] waterProductNames;

    public List<WaterProduct> getWaterProductList() {
        return waterProductList;
    }

    public List<SendWaterTime> getSendWaterTimeList() {
        return sendWaterTimeList;
    }

    /**
     * Returns null, not an empty array, when there are no time slots, so callers must check before
     * showing them.
     */
    public CharSequence[] getTimePeriods() {
        CharSequence[] timePeriods = null;
        if (sendWaterTimeList != null && sendWaterTimeList.size() > 0) {
            timePeriods = new CharSequence[sendWaterTimeList.size()];
            int i = 0;
            for (SendWaterTime sendWaterTime : sendWaterTimeList) {
                timePeriods[i] = sendWaterTime.getDesc();
                i++;
            }
        }
        return timePeriods;
    }

    /**
     * Rebuilt from the device clock on each call. Entry 0 is now, and each later entry adds one
     * calendar day while keeping the current time of day. Entries 0 to 2 get the today, tomorrow
     * and day-after suffixes.
     */
    public SendWaterDate[] getSendWaterDates() {
        SendWaterDate[] sendWaterDates = new SendWaterDate[30];

        GregorianCalendar calendar = new GregorianCalendar();
        // 当前日期
        Date now = new Date();
        calendar.setTime(now);
        // The pattern gives month, day and weekday in the default locale, for example "03月05日"
        // followed by the weekday name.
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E");
        for (int i = 0; i < sendWaterDates.length; i++) {
            long time = calendar.getTimeInMillis();
            if (i == 0) {
                sendWaterDates[i] = SendWaterDate.build(time, format.format(new Date(time)) + " 今天");
            } else if (i == 1) {
                sendWaterDates[i] = SendWaterDate.build(time, format.format(new Date(time)) + " 明天");
            } else if (i == 2) {
                sendWaterDates[i] = SendWaterDate.build(time, format.format(new Date(time)) + " 后天");
            } else {
                sendWaterDates[i] = SendWaterDate.build(time, format.format(new Date(time)));
            }
            // Calendar.DATE rolls across month and year ends, so January 31 is followed by
            // February 1.
            calendar.add(Calendar.DATE, 1);
        }
        return sendWaterDates;
    }

    /**
     * Cached after the first non-empty build. A null or empty list returns a new empty array each
     * time and leaves the cache unset.
     */
    public String[] getWaterProductNames() {
        if (waterProductNames != null) {
            return waterProductNames;
        }
        if (waterProductList != null && waterProductList.size() > 0) {
            waterProductNames = new String[waterProductList.size()];
            int i = 0;
            for (WaterProduct waterProduct : waterProductList) {
                waterProductNames[i] = waterProduct.getName();
                i++;
            }
            return waterProductNames;
        }
        return new String[0];
    }
}
