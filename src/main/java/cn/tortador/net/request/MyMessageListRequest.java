/*
 * Requests the find-my-message endpoint with no parameters and types the reply as a list of
 * Message.
 */
package cn.tortador.net.request;

import cn.tortador.bean.Message;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MyMessageListRequest extends MyRequest{

    public MyMessageListRequest(MyResponseListener<List<Message>> myResponseListener) {
        // The empty anonymous TypeToken subclass captures List<Message> at runtime, so the
        // elements can be typed as Message.
        super("appMy/findMyMessage.action", new TypeToken<List<Message>>(){}.getType(), myResponseListener);
    }
}
