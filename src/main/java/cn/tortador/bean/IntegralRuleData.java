/*
 * Pairs the user account with the list of point-rule entries, each holding one content string,
 * from a single Gson-parsed response.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IntegralRuleData {

    @SerializedName("userAccount")
    private User user;

    @SerializedName("integralRuleList")
    private List<IntegralRuleValue> integralRuleValueList;

    public User getUser() {
        return user;
    }

    public List<IntegralRuleValue> getIntegralRuleValueList() {
        return integralRuleValueList;
    }
}
