/*
 * Looks up one product by id at the get-goods endpoint and types the reply as WaterProduct.
 */
package cn.tortador.net.request;

import cn.tortador.bean.WaterProduct;
import cn.tortador.net.MyRequest;
import cn.tortador.net.MyResponseListener;

import com.google.gson.annotations.SerializedName;

public class ProductDetailRequest extends MyRequest {

    /**
     * As in BuyTicketInfoRequest, Gson serializes the id under "goodsId", not "productId".
     */
    @SerializedName("goodsId")
    private int productId;

    public ProductDetailRequest(int productId, MyResponseListener<WaterProduct> myResponseListener) {
        super("appGoods/getGoods.action", WaterProduct.class, myResponseListener);
        this.productId = productId;
    }
}
