/*
 * One class serves both a cart line and a placed order, so which fields mean something depends on
 * how the object was filled. Contact details, item name, quantity and total have setters; orderId,
 * itemType, the delivery fields and orderedDate have getters only.
 */
package com.fentadex.nutrifi.vo;

/**
 * An item of a food cart ("cartItems" JSON: itemName, quantity, price) and the order placed at
 * checkout (food_order_tbl).
 */
public class FoodOrderVO {

    String phone;
    String emailId;
    String address;
    String orderId;
    String itemType;
    String itemName;
    int quantity;
    /**
     * For a cart item this is the item's price; after setTotal it is the order's amount, so
     * getPrice returns whichever was stored last.
     */
    double price;
    String deliveredBy;
    String deliveredByPhoneNumber;
    /**
     * Kept as text, not a Date, so any date comparison needs a parse first.
     */
    String orderedDate;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    /** An order's amount is the price that food_order_tbl stores for it. */
    public void setTotal(double total) {
        this.price = total;
    }

    public String getDeliveredBy() {
        return deliveredBy;
    }

    public String getDeliveredByPhoneNumber() {
        return deliveredByPhoneNumber;
    }

    public String getOrderedDate() {
        return orderedDate;
    }
}
