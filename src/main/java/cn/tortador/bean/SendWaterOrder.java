/*
 * Mutable state for one delivery order being assembled: product, quantity, address, date, time
 * slot and a WaterTicketByProduct. The setters fill these in one by one. reset clears the order
 * details but keeps the product.
 */
package cn.tortador.bean;

/**
 * 水订单
 */
public class SendWaterOrder {
    private WaterProduct waterProduct;
    /**
     * Starts at 1, and reset restores 1. setNumber accepts any int, including 0 or negatives,
     * without checking.
     */
    private int number = 1;
    private Address address;
    private SendWaterDate sendWaterDate;
    private SendWaterTime sendWaterTime;
    private WaterTicketByProduct waterTicketByProduct;

    public WaterTicketByProduct getWaterTicketByProduct() {
        return waterTicketByProduct;
    }

    public void setWaterTicketByProduct(WaterTicketByProduct waterTicketByProduct) {
        this.waterTicketByProduct = waterTicketByProduct;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public SendWaterDate getSendWaterDate() {
        return sendWaterDate;
    }

    public void setSendWaterDate(SendWaterDate sendWaterDate) {
        this.sendWaterDate = sendWaterDate;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public WaterProduct getWaterProduct() {
        return waterProduct;
    }

    public void setWaterProduct(WaterProduct waterProduct) {
        this.waterProduct = waterProduct;
    }

    public SendWaterTime getSendWaterTime() {
        return sendWaterTime;
    }

    public void setSendWaterTime(SendWaterTime sendWaterTime) {
        this.sendWaterTime = sendWaterTime;
    }

    /**
     * Keeps waterProduct. Only the quantity returns to 1, and the other four fields go back to
     * null.
     */
    public void reset() {
        number = 1;
        sendWaterDate = null;
        sendWaterTime = null;
        address = null;
        waterTicketByProduct = null;
    }
}
