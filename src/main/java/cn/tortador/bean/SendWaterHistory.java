/*
 * Gson bean for one past delivery order: goods, count, comment flag, order number and times.
 * getDateFormatted renders createDate once and caches the text. isComment reads commentStatus as a
 * 0/1 flag.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 送水历史
 */
public class SendWaterHistory {
    @SerializedName("id")
    private int id;
    @SerializedName("imgUrl")
    String iconUrl;
    /**
     * 商品描述
     */
    @SerializedName("goodsDesc")
    String desc;
    /**
     * 商品个数
     */
    @SerializedName("goodsNum")
    int number;
    @SerializedName("goodsId")
    int goodsId;
    /**
     * 是否评论
     */
    @SerializedName("isComment")
    int commentStatus;
    @SerializedName("time")
    String time;
    /**
     * 送货时间
     */
    @SerializedName("createDate")
    long createDate;
    /**
     * 订单编号
     */
    @SerializedName("orderNo")
    String orderNo;

    public int getGoodsId() {
        return goodsId;
    }

    /**
     * 0 未评论 1 评论
     */
    public int getCommentStatus() {
        return commentStatus;
    }

    /**
     * Transient, so Gson neither reads nor writes it. Only getDateFormatted fills it.
     */
    transient String dateFormatted;

    /**
     * Treats createDate as epoch milliseconds and formats it in the device time zone; for example,
     * 0 gives 1970-01-01 08:00 at UTC+8. The text is kept for the life of the object.
     */
    public String getDateFormatted() {
        if (dateFormatted == null) {
            dateFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createDate));
        }
        return dateFormatted;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTime() {
        return time;
    }

    /**
     * 是否评论
     */
    public boolean isComment() {
        // Only 1 counts as commented. Any other value, such as 2 or -1, reads as not commented.
        return commentStatus == 1;
    }
}
