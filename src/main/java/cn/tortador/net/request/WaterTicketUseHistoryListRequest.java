/*
 * Requests the find-my-piao-use-list endpoint with no parameters and types the reply as a list of
 * WaterTicketUseHistory.
 */
package cn.tortador.net.request;

import cn.tortador.bean.WaterTicketUseHistory;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WaterTicketUseHistoryListRequest extends MyRequest {

    public WaterTicketUseHistoryListRequest(MyResponseListener<List<WaterTicketUseHistory>> myResponseListener) {
        // Without this TypeToken subclass, erasure would leave only List, and Gson could not tell
        // that each entry is a WaterTicketUseHistory.
        super("appPiao/findMyPiaoUseList.action", new TypeToken<List<WaterTicketUseHistory>>() {
        }.getType(), myResponseListener);
    }
}
