/*
 * One selectable top-up option read by Gson: id, name from key title, and sum and chong, both kept
 * as strings. It extends Checked and reports its name as the checked label.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class TopUpType extends Checked {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String name;
    /**
     * 返利金额
     */
    @SerializedName("chong")
    private String chong;
    /**
     * 充值金额
     */
    @SerializedName("sum")
    private String sum;


    public String getSum() {
        return sum;
    }

    /**
     * Builds an option with only a name. id stays 0, and sum and chong stay null.
     */
    public TopUpType(String name) {
        this.name = name;
    }

    public TopUpType() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getCheckedLabel() {
        return name;
    }

    public String getChong() {
        return chong;
    }
}
