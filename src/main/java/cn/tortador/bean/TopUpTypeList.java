/*
 * Gson bean for a response holding up to five top-up options under the fixed keys CZ_1 to CZ_5.
 */
package cn.tortador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopUpTypeList {

    @SerializedName("CZ_1")
    private TopUpType topUpType1;
    @SerializedName("CZ_2")
    private TopUpType topUpType2;
    @SerializedName("CZ_3")
    private TopUpType topUpType3;
    @SerializedName("CZ_4")
    private TopUpType topUpType4;
    @SerializedName("CZ_5")
    private TopUpType topUpType5;

    /**
     * Builds a new list on each call in key order 1 to 5 and skips absent options. Positions
     * therefore shift: with only CZ_2 and CZ_4 present, they come back at index 0 and 1.
     */
    public List<TopUpType> getTopUpTypeList() {
        List<TopUpType> topUpTypeList = new ArrayList<TopUpType>(5);
        if (topUpType1 != null) {
            topUpTypeList.add(topUpType1);
        }
        if (topUpType2 != null) {
            topUpTypeList.add(topUpType2);
        }
        if (topUpType3 != null) {
            topUpTypeList.add(topUpType3);
        }
        if (topUpType4 != null) {
            topUpTypeList.add(topUpType4);
        }
        if (topUpType5 != null) {
            topUpTypeList.add(topUpType5);
        }
        return topUpTypeList;
    }
}
