/*
 * Requests the find-order-list endpoint with no parameters and types the reply as a list of
 * SendWaterHistory.
 */
package cn.tortador.net.request;

import cn.tortador.bean.SendWaterHistory;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SendWaterHistroyListRequest extends MyRequest{

    public SendWaterHistroyListRequest(MyResponseListener<List<SendWaterHistory>> myResponseListener) {
        // The TypeToken subclass keeps the element type, so each entry is deserialized as
        // SendWaterHistory.
        super("appMy/findOrderList.action", new TypeToken<List<SendWaterHistory>>() {}.getType(), myResponseListener);
    }
}
