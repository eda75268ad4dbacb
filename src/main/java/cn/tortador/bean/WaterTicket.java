/*
 * Holds a drink ticket that Gson fills from JSON: id, type flag, icon, name, count and the brand
 * ids it applies to as one comma-separated string. getProductIds parses that string on its first
 * call and caches the resulting int array in productIds. isInclude searches that cached array.
 * isGeneral treats type 1 as general and any other value as special.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * 饮用券
 *
 * 这里的type指的是，这张ticket是通用的还是特殊的
 *
 * 如果type的值为1，就是通用的票，否则就为特供票
 */
public class WaterTicket {

    /**
     * 可以使用这张feedTicket的品牌
     */
    @SerializedName("brandIds")
    private String productId;
    /**
     * Cache for the parsed form of productId. It is filled on the first getProductIds call while
     * still null, and returned unchanged after that.
     */
    private int[] productIds;

    /**
     * WaterTicket的id
     */
    @SerializedName("id")
    private int id;

    /**
     * 是通用的还是特供的，如果等于1就是通用的，否则就为特供的
     */
    @SerializedName("piaoType")
    private int type;


    /**
     * 这张票的icon url
     */
    @SerializedName("piaoImg")
    private String iconUrl;

    /**
     * 这张票的名字
     */
    @SerializedName("piaoName")
    private String name; 									// 如： 普通饮用券 农夫山泉饮用券

    /**
     *
     * 数量
     */
    @SerializedName("piaoNum")
    private int number;


    /**
     * 是否是通用的
     *
     * @return 是/否
     */
    public boolean isGeneral() {
        return type == 1;
    }

    /**
     * ticket id
     *
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * 这张票可使用的所有商品数组
     *
     * @return 商品id数组
     */
    public int[] getProductIds() {
        if (productIds == null) {
            // 把字符串转为int数组
            if (productId != null) {
                // An input of "," or ",," splits into zero elements because Java drops trailing
                // empty strings, so the else branch below returns an empty array.
                String[] ids = productId.split(",");
                if (ids.length > 0) {
                    List<Integer> intArray = new LinkedList<>();
                    for (String id : ids) {
                        try {
                            // A token that is not an int is logged and skipped. For example,
                            // "1,2,x,3" gives [1,2,3], and " 2" with a space fails and is dropped.
                            // An empty string splits into one empty token, which fails, so the
                            // result is an empty array.
                            intArray.add(Integer.valueOf(id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The array is sized to the tokens that parsed, so skipped tokens leave no
                    // zero entries.
                    productIds = new int[intArray.size()];
                    for (int i = 0; i < productIds.length; i++) {
                        productIds[i] = intArray.get(i);
                    }
                } else {
                    productIds = new int[0];
                }
            } else {
                productIds = new int[0];
            }
        }
        return productIds;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 检查是否包含该商品
     *
     * @param productId 商品Id
     * @return 是否包含
     */
    public boolean isInclude(int productId) {
        // A linear scan over the cached ids; the first call also triggers the parsing.
        for (int id : getProductIds()) {
            if (id == productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id and type stay 0, so isGeneral returns false and getProductIds returns an empty array,
     * because productId is null.
     */
    public static WaterTicket buildFake(int typeId) {
        WaterTicket waterTicket = new WaterTicket();
        waterTicket.name = "娃哈哈";
        waterTicket.iconUrl = "drawable://2130837663";
        waterTicket.number = 19;
        return waterTicket;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
