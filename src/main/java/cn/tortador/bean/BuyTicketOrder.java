/*
 * Holds the state of a ticket purchase: unit price, quantity, the user's point balance and whether
 * points are used. Callers set the inputs and then call compute, which fills totalPrice and
 * finalTotalPrice. Those getters keep returning the old values until compute runs again.
 */
package cn.tortador.bean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BuyTicketOrder {

    /**
     * The quantity starts at one, so an order computed before any change is for a single ticket.
     */
    private int number = 1;

    private double price;

    private double totalPrice;

    private double finalTotalPrice;

    private int addressId;

    private boolean useIntegral;

    private int userIntegral;

    public BuyTicketOrder(double price, int userIntegral) {
        this.price = price;
        this.userIntegral = userIntegral;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getFinalTotalPrice() {
        return finalTotalPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setFinalTotalPrice(double finalTotalPrice) {
        this.finalTotalPrice = finalTotalPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isUseIntegral() {
        return useIntegral;
    }

    public void setUseIntegral(boolean useIntegral) {
        this.useIntegral = useIntegral;
    }

    public int getUserIntegral() {
        return userIntegral;
    }

    public void setUserIntegral(int userIntegral) {
        this.userIntegral = userIntegral;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public void compute() {
        totalPrice = price * number;

        // 保留两位小数
        totalPrice = round2(totalPrice);

        finalTotalPrice = totalPrice;

        if (useIntegral) {
            // 积分抵扣后不低于0，保留两位小数
            finalTotalPrice = Math.max(0, round2(totalPrice - userIntegral / 10d));
        }
    }

    private static double round2(double value) {
        // Locale.US forces a dot as the decimal separator, so Double.parseDouble can read the
        // formatted text back whatever the device locale. "#.##" keeps at most two decimals, using
        // DecimalFormat's default half-even rounding.
        return Double.parseDouble(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
    }
}
