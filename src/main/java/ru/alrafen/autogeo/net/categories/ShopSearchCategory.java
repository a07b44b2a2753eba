package ru.alrafen.autogeo.net.categories;

/**
 * Компания, найденная поиском; показывается так же, как компания раздела.
 */
public class ShopSearchCategory extends ShopCategory {
}
