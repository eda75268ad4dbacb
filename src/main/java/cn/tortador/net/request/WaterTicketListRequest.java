/*
 * Requests the find-my-piao-list endpoint with no parameters and types the reply as a list of
 * WaterTicket.
 */
package cn.tortador.net.request;

import cn.tortador.bean.WaterTicket;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class WaterTicketListRequest extends MyRequest {
    public WaterTicketListRequest(MyResponseListener<List<WaterTicket>> myResponseListener) {
        // The anonymous TypeToken subclass keeps the generic List<WaterTicket> type available at
        // runtime.
        super("appPiao/findMyPiaoList.action", new TypeToken<List<WaterTicket>>() {
        }.getType(), myResponseListener);
    }
}
