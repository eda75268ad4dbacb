/*
 * Requests the app index endpoint with no parameters and types the reply as Index.
 */
package cn.tortador.net.request;

import cn.tortador.bean.Index;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

public class IndexRequest extends MyRequest {

    public IndexRequest(MyResponseListener<Index> myResponseListener) {
        super("appIndex/index.action", Index.class, myResponseListener);
    }
}
