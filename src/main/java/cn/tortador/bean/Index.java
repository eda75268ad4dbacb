/*
 * Aggregates one index response: broadcasts from newsList, water products from goodsList, slide
 * banners from slideAdList and a RobActivity from the activity key. Only the product list has a
 * setter, so callers can replace it after parsing.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Index {

    @SerializedName("newsList")
    private List<Broadcast> broadcastList;

    @SerializedName("goodsList")
    private List<WaterProduct> waterProductList;

    @SerializedName("slideAdList")
    private List<Banner> slideAdList;

    @SerializedName("activity")
    private RobActivity robActivity;

    public RobActivity getRobActivity() {
        return robActivity;
    }

    public List<Broadcast> getBroadcastList() {
        return broadcastList;
    }

    public List<WaterProduct> getWaterProductList() {
        return waterProductList;
    }

    public List<Banner> getSlideAdList() {
        return slideAdList;
    }

    public void setWaterProductList(List<WaterProduct> waterProductList) {
        this.waterProductList = waterProductList;
    }
}
