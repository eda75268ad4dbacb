/*
 * Asks the find-shipping-address endpoint for its data, with no parameters, and types the reply as
 * a list of Address.
 */
package cn.tortador.net.request;

import cn.tortador.bean.Address;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AddressListRequest extends MyRequest {

    public AddressListRequest(MyResponseListener<List<Address>> myResponseListener) {
        // An anonymous TypeToken subclass keeps the full List<Address> type, which a plain class
        // literal would lose to erasure.
        super("appAddress/findShippingAddress.action", new TypeToken<List<Address>>() {
        }.getType(), myResponseListener);
    }
}
