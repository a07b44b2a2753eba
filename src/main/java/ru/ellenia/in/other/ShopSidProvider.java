package ru.ellenia.in.other;

/**
 * A screen that belongs to one shop: gives the sid under which that shop's data is cached.
 */
public interface ShopSidProvider {

    String getShopSidValue();
}
