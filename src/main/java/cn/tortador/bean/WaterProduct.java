/*
 * Holds one product record that Gson fills from JSON, with each field bound to a JSON key by
 * @SerializedName, and exposes it through getters, many of them paired with setters. The class
 * extends Checked and supplies the short name as the checked label. getSubTitle turns the price
 * into red text for display. jump opens the product detail screen and passes only the product id.
 */
package cn.tortador.bean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.tortador.activity.WaterProductDetailActivity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 产品
 */
public class WaterProduct extends Checked {

    /**
     * 产品ID
     */
    @SerializedName("id")
    protected int id;

    /**
     * 名字
     */
    @SerializedName("goodsNameIndex")
    protected String name;

    /**
     * 长名字
     */
    @SerializedName("goodsName")
    protected String longName;

    /**
     * 产品价格
     */
    @SerializedName("goodsPrice")
    protected double price;

    /**
     * 产品介绍
     */
    @SerializedName("goodsDesc")
    protected String desc;

    /**
     * 食用方法
     */
    @SerializedName("edibleWay")
    protected String edibleWay;

    /**
     * 保质期
     */
    @SerializedName("goodsShelfLife")
    protected String shelfLife;

    /**
     * 规格
     */
    @SerializedName("goodsStandard")
    protected String standard;

    /**
     * 储藏方式
     */
    @SerializedName("goodsStorageType")
    protected String storageType;

    /**
     * 产品类型
     */
    @SerializedName("goodsType")
    protected String type;

    /**
     * 小图标 URL
     */
    @SerializedName("imgUrl")
    protected String iconUrl;

    /**
     * 产品详情图片
     */
    @SerializedName("imgsUrl")
    protected List<String> imageUrlList;

    /**
     * 产品含量
     */
    @SerializedName("hanliang")
    protected String hanliang;

    /**
     * 获取产品pic
     *
     * @return url
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 产品id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 产品名字
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * 长名字
     *
     * @return name
     */
    public String getLongName() {
        return longName;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String getCheckedLabel() {
        // The label for a Checked item is the short name from goodsNameIndex, not the long name
        // from goodsName.
        return name;
    }

    /**
     * Returns false for every product; nothing in this class reads it.
     */
    public boolean isRequiredLogin() {
        return false;
    }

    public String getDesc() {
        return desc;
    }

    public String getEdibleWay() {
        return edibleWay;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public String getStandard() {
        return standard;
    }

    public String getStorageType() {
        return storageType;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the field itself rather than a copy, so a caller that edits the list also changes
     * this product.
     */
    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public String getHanliang() {
        return hanliang;
    }

    public CharSequence getSubTitle() {
        // The builder wraps a single span, so callers get a styled CharSequence they can still
        // append to.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The double is concatenated as Java prints it, with no rounding to two places: a price of
        // 12 shows as "￥12.0" and 9.5 shows as "￥9.5".
        SpannableString spannableString = new SpannableString("￥" + price);
        // The span covers the whole string, and SPAN_EXCLUSIVE_INCLUSIVE makes any text appended
        // right after it take the same red colour.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fb5b5c")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        stringBuilder.append(spannableString);
        return stringBuilder;
    }

    public void jump(Activity from) {
        // Only the product id goes into the Intent; the detail activity does not receive this
        // object.
        Intent intent = new Intent(from, WaterProductDetailActivity.class);
        intent.putExtra(WaterProductDetailActivity.PARAM_REQUIRED_INT_PRODUCT_ID, id);
        from.startActivity(intent);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEdibleWay(String edibleWay) {
        this.edibleWay = edibleWay;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public void setType(String type) {
        this.type = type;
    }

}
