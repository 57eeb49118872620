/*
 * Cart entry holding the product name, price, image, currency and chosen size, filled one field at
 * a time through setters. The price is an int, as in AlverenProduct.
 */
package com.alveren.habits.models;

/**
 * A store product put in the cart, with the size chosen for it.
 */
public class CartItem {

    private String productName, currency, imageUrl, size;
    /**
     * Zero until setProductPrice is called.
     */
    private int productPrice;

    public String getProduct_name() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public void setCurrenct(String currency) {
        this.currency = currency;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
