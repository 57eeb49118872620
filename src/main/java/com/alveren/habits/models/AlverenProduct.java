/*
 * Catalogue product for the store screens. Lombok generates the getters, setters and empty
 * constructor. The full constructor fills everything except selectedSize, which stays null until a
 * size is chosen.
 */
package com.alveren.habits.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A product of the store catalogue; selectedSize is the size the user picked for it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AlverenProduct {

    private String productTitle, description, imageUrl, currency, selectedSize;
    private int price;
    private boolean inStock;
    /**
     * Starts empty for instances built with the no-argument constructor. The full constructor
     * replaces it with the list it is given, not a copy.
     */
    private List<String> size = new ArrayList<>();

    public AlverenProduct(String productTitle, String description, int price, String imageUrl,
                          boolean inStock, String currency, List<String> size) {
        this.productTitle = productTitle;
        this.description = description;
        this.price = price;
        this.imageUrl = imageUrl;
        this.inStock = inStock;
        this.currency = currency;
        this.size = size;
    }
}
