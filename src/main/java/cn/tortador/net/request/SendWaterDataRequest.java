/*
 * Requests the find-song-shui-data endpoint with no parameters and types the reply as
 * SendWaterData.
 */
package cn.tortador.net.request;

import cn.tortador.bean.SendWaterData;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

public class SendWaterDataRequest extends MyRequest{

    public SendWaterDataRequest(MyResponseListener<SendWaterData> myResponseListener) {
        super("appOrder/findSongShuiData.action", SendWaterData.class, myResponseListener);
    }
}
