/*
 * Models one product review as parsed by Gson, mapping server keys such as gDesc and evaluation
 * onto readable field names. The display getters build their strings lazily and cache them in
 * transient fields, which Gson skips. Once a cached value is non-null, later calls reuse it.
 */
package cn.tortador.bean;

import cn.tortador.util.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Comment {

    @SerializedName("id")
    int id;

    @SerializedName("gDesc")
    String content;

    @SerializedName("evaluation")
    int rating;

    @SerializedName("goodsBrandName")
    String productNames;

    @SerializedName("imagesList")
    String[] imageUrls;

    @SerializedName("replyCount")
    int replyCount;

    @SerializedName("evaluationLabel")
    String labelsString;

    @SerializedName("userName")
    String userName;

    @SerializedName("createTime")
    long createTime;

    private transient String[] labels;

    private transient String productNamesFormatted;

    private transient String userNameFormatted;

    private transient String createTimeFormatted;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getRating() {
        return rating;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public String getProductNamesFormatted() {
        if (productNamesFormatted == null) {
            if (productNames != null) {
                // Commas become four spaces, so "A,B" is shown as "A    B"; a missing value
                // becomes "" and is cached too.
                productNamesFormatted = productNames.replace(",", "    ");
            } else {
                productNamesFormatted = "";
            }
        }
        return productNamesFormatted;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String[] getLabels() {
        // Returns null when the server sent no label string; split drops trailing empty pieces, so
        // "x,y," gives two labels.
        if (labels == null && labelsString != null) {
            labels = labelsString.split(",");
        }
        return labels;
    }

    public String getUserNameFormatted() {
        if (userNameFormatted == null) {
            userNameFormatted = TextUtils.convertXingXing(userName);
        }
        return userNameFormatted;
    }

    public String getCreateTimeFormatted() {
        if (createTimeFormatted == null) {
            // createTime is read as milliseconds since the epoch and formatted to the minute in
            // the device's default time zone.
            createTimeFormatted = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(createTime));
        }
        return createTimeFormatted;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
