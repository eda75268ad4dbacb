/*
 * Targets the save-order endpoint, and the caller chooses the response class that is passed
 * through to the superclass.
 */
package cn.tortador.net.request;

import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

public class BuyWaterTicketReuest extends MyRequest {

    public BuyWaterTicketReuest(Class<?> dataClass, MyResponseListener myResponseListener) {
        super("appOrder/saveOrder.action", dataClass, myResponseListener);
    }
}
