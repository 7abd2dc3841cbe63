/*
 * Holds the figures shown before a receipt is issued: the service type and stock keeping unit, an
 * order id and payment order id, several prices, a discount with its type, and a coupon code and
 * price. Only serviceType, stockKeepingUnit, totalPrice and consumerPrice can be changed through
 * these methods. Every other field is readable only, so it keeps its default unless filled some
 * other way.
 */
package com.fentadex.nutrifi.vo;

public class PreReceiptModel {

    /**
     * The String fields default to null, the numeric fields to 0, and discountType to 0.
     */
    private String serviceType, stockKeepingUnit, serviceOrderId;
    private double totalPrice, actualPrice, consumerPrice, discount,couponPrice;
    /**
     * isFrom starts as an empty string rather than null and has no accessor here.
     */
    private String couponCode,razorPayOrderId,isFrom="";
    private int discountType;

    public String getServiceOrderId() {
        return serviceOrderId;
    }

    public String getRazorPayOrderId() {
        return razorPayOrderId;
    }

    public double getActualPrice() {
        return actualPrice;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    /**
     * totalPrice is stored as given, with no link to actualPrice, discount or couponPrice.
     */
    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getStockKeepingUnit() {
        return stockKeepingUnit;
    }

    public void setStockKeepingUnit(String stockKeepingUnit) {
        this.stockKeepingUnit = stockKeepingUnit;
    }

    public void setConsumerPrice(double consumerPrice) {
        this.consumerPrice = consumerPrice;
    }

    public double getConsumerPrice() {
        return consumerPrice;
    }

    public double getDiscount() {
        return discount;
    }
}
