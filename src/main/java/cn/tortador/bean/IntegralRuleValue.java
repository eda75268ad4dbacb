/*
 * Wraps one point-rule text read from the content key.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

public class IntegralRuleValue {
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
