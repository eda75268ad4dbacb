/*
 * Adds up ticket counts from a list into a general total and a special total, split by isGeneral.
 * The sums are computed once in the constructor.
 */
package cn.tortador.bean;

import java.util.List;

/**
 * 产品详情的 可饮用券
 */
public class WaterTicketByProduct {

    private int generalWaterTicketNumber;
    private int specialWaterTicketNumber;

    public WaterTicketByProduct(List<WaterTicket> waterTicketList) {
        // A null or empty list leaves both totals at 0.
        if (waterTicketList != null && waterTicketList.size() > 0) {
            for (WaterTicket waterTicket : waterTicketList) {
                if (waterTicket.isGeneral()) {
                    // Example: tickets (type 1, count 3), (type 2, count 5) and (type 1, count 2)
                    // give a general total of 5 and a special total of 5.
                    generalWaterTicketNumber += waterTicket.getNumber();
                } else {
                    specialWaterTicketNumber += waterTicket.getNumber();
                }
            }
        }
    }

    public int getGeneralWaterTicketNumber() {
        return generalWaterTicketNumber;
    }

    public int getSpecialWaterTicketNumber() {
        return specialWaterTicketNumber;
    }

}
