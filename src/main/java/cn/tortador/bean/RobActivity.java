/*
 * Bean for one rob activity, filled by Gson through SerializedName mappings. Several mappings
 * rename keys: activityImg to imgUrl, sign to signUp, piaoId to ticketId, and dizhione and
 * dizhitwo to the two preferential prices. isStart and isEnd compare the device clock with the
 * stored times, and getProduct turns the activity into a new WaterProduct.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class RobActivity {
    @SerializedName("id")
    private int id;
    @SerializedName("activityImg")
    private String imgUrl;
    @SerializedName("unActivityImg")
    private String unActivityImg;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("sign")
    private boolean signUp;
    @SerializedName("piaoId")
    private int ticketId;
    @SerializedName("desc")
    private String desc;
    @SerializedName("signupNum")
    private int signupNum;
    @SerializedName("title")
    private String title;
    @SerializedName("price")
    private double price;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUnActivityImg() {
        return unActivityImg;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Reads the clock on each call, so the result changes over time. The test is inclusive: with
     * startTime 1000 and a current time of 1000 it returns true. It is only meaningful when
     * startTime uses the same epoch-millisecond scale as System.currentTimeMillis.
     */
    public boolean isStart() {
        return System.currentTimeMillis() >= startTime;
    }

    /**
     * Makes the same inclusive test against endTime. An unset endTime of 0 makes the activity
     * count as already ended.
     */
    public boolean isEnd() {
        return System.currentTimeMillis() >= endTime;
    }

    public boolean isSignUp() {
        return signUp;
    }

    public void setSignUp(boolean signUp) {
        this.signUp = signUp;
    }

    public int getTicketId() {
        return ticketId;
    }

    public int getSignupNum() {
        return signupNum;
    }

    @SerializedName("dizhione")
    private double preferentialPrice10;
    @SerializedName("dizhitwo")
    private double preferentialPrice20;

    public double getPreferentialPrice10() {
        return preferentialPrice10;
    }

    public double getPreferentialPrice20() {
        return preferentialPrice20;
    }

    /**
     * Builds a fresh WaterProduct on each call, carrying only ticketId, price and title. Every
     * other field keeps what the no-argument WaterProduct constructor leaves.
     */
    public WaterProduct getProduct() {
        WaterProduct waterProduct = new WaterProduct();
        waterProduct.setId(ticketId);
        waterProduct.setPrice(price);
        waterProduct.setName(title);
        return waterProduct;
    }
}
