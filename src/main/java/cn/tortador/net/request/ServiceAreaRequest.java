/*
 * Requests the find-service-area endpoint with no parameters and types the reply as a list of
 * ServiceArea.
 */
package cn.tortador.net.request;

import cn.tortador.bean.ServiceArea;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ServiceAreaRequest extends MyRequest {

    public ServiceAreaRequest(MyResponseListener<List<ServiceArea>> myResponseListener) {
        // An anonymous TypeToken subclass keeps List<ServiceArea> intact past erasure.
        super("appAddress/findServiceArea.action", new TypeToken<List<ServiceArea>>() {
        }.getType(), myResponseListener);
    }
}
