/*
 * Pairs the water product being bought (goods key) with the user account (userAccount key) from
 * one Gson-parsed response; setters let callers replace either part.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class BuyWaterTicketData {

    @SerializedName("goods")
    private WaterProduct waterProduct;

    @SerializedName("userAccount")
    private User user;

    public WaterProduct getWaterProduct() {
        return waterProduct;
    }

    public User getUser() {
        return user;
    }

    public void setWaterProduct(WaterProduct waterProduct) {
        this.waterProduct = waterProduct;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
