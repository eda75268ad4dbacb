/*
 * Gson bean that pairs the RobActivity under key activity with the RobRule under key
 * qiangShuiRule. Either one is null when its key is absent.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 活动详情
 */
public class RobActivityDetail {
    @SerializedName("activity")
    private RobActivity activity;
    @SerializedName("qiangShuiRule")
    private RobRule robRule;

    public RobActivity getActivity() {
        return activity;
    }

    public RobRule getRobRule() {
        return robRule;
    }
}
