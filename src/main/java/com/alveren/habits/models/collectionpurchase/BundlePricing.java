package com.alveren.habits.models.collectionpurchase;

import lombok.Getter;

/**
 * Prices of a bundle as numeric strings, with their currency (Gson target).
 */
@Getter
public class BundlePricing {

    private String actualPrice, discountedPrice, currency;
}
