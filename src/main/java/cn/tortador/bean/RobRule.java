/*
 * Gson bean for a rule with a name, an image URL, tips text and a list of RobRuleValue items.
 * getRuleValueString joins the items into numbered lines.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RobRule {
    @SerializedName("dictValueList")
    private List<RobRuleValue> robRuleValueList;
    @SerializedName("dictName")
    String ruleName;
    /**
     * 图片地址
     */
    @SerializedName("imagesPath")
    String imageUrl;
    /**
     * 抢水票规则描述
     */
    @SerializedName("remarks")
    String tips;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getTips() {
        return tips;
    }

    /**
     * Returns null, not an empty string, for a missing or empty list. Lines keep list order, not
     * sort order: entries sort 2 "B" then sort 1 "A" give "2.B\n1.A".
     */
    public String getRuleValueString() {
        if (robRuleValueList == null || robRuleValueList.size() == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (RobRuleValue ruleValue : robRuleValueList) {
            // Every entry writes at least its sort number, so the buffer is non-empty after the
            // first one. The newline therefore goes between entries and never trails.
            if (stringBuilder.length() > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(ruleValue.getSort()).append(".").append(ruleValue.getContent());
        }
        return stringBuilder.toString();
    }
}
