/*
 * One numbered rule line read by Gson. The text comes from key remarks and the number from sort;
 * RobRule prints each one as sort.content.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class RobRuleValue {
    @SerializedName("remarks")
    private String content;
    @SerializedName("sort")
    private int sort;

    public int getSort() {
        return sort;
    }

    public String getContent() {
        return content;
    }
}
