/*
 * Gson bean for a user: token, name, id, integral, piao count, shuiStatus and surplus. Only the
 * token can be changed after parsing, and two getters round their values to at most two decimals.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class User {
    @SerializedName("token")
    private String token;
    @SerializedName("userName")
    private String name;
    @SerializedName("userId")
    private String id;
    @SerializedName("kuseIntegral")
    private int integral;
    @SerializedName("totalPiao")
    private int piaoCount;
    @SerializedName("shuiStatus")
    private int shuiStatus;
    @SerializedName("totalKuse")
    private double surplus;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public int getIntegral() {
        return integral;
    }

    /**
     * Converts at ten integral points per unit and rounds through text, so 125 gives 12.5.
     * Locale.US symbols keep a dot as the decimal separator, so parseDouble reads the text back
     * under any device locale.
     */
    public double getIntegralExchange() {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(integral / 10.0));
    }

    public int getPiaoCount() {
        return piaoCount;
    }

    public int getShuiStatus() {
        return shuiStatus;
    }

    /**
     * Rounds surplus to at most two decimals with DecimalFormat's default half-even mode; for
     * example, 3.14159 gives 3.14. The stored field is unchanged.
     */
    public double getSurplus() {
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.parseDouble(decimalFormat.format(surplus));
    }

    public void setToken(String token) {
        this.token = token;
    }
}
