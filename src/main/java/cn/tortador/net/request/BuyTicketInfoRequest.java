/*
 * Sends a product id to the pay index endpoint and types the reply as BuyWaterTicketData.
 */
package cn.tortador.net.request;

import cn.tortador.bean.BuyWaterTicketData;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class BuyTicketInfoRequest extends MyRequest {

    /**
     * Gson serializes the product id under the key "goodsId".
     */
    @SerializedName("goodsId")
    private int productId;

    public BuyTicketInfoRequest(int productId, MyResponseListener<BuyWaterTicketData> myResponseListener) {
        super("appPay/index.action", BuyWaterTicketData.class, myResponseListener);
        this.productId = productId;
    }
}
