/*
 * Fetches one activity by id from the get-activity endpoint and types the reply as
 * RobActivityDetail.
 */
package cn.tortador.net.request;

import cn.tortador.bean.RobActivityDetail;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class RobActivityDetailRequest extends MyRequest {

    /**
     * Serialized under "activityId". It is set once in the constructor and nothing here changes it
     * afterwards.
     */
    @SerializedName("activityId")
    private int activityId;

    public RobActivityDetailRequest(int activityId, MyResponseListener<RobActivityDetail> myResponseListener) {
        super("appActivity/getActivity.action", RobActivityDetail.class, myResponseListener);
        this.activityId = activityId;
    }

}
