package ru.ellenia.in.db;

/**
 * A basket entry as the order form's delivery data hook (InfoFragment.setDeliveryData) passes it
 * through; it carries no data of its own.
 */
public class BasketItem {
}
