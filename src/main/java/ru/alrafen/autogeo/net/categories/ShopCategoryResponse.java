/*
 * Holds a category's shops as an array of ShopCategory. It is null until it is set or filled from
 * the reply.
 */
package ru.alrafen.autogeo.net.categories;

import java.io.Serializable;

/**
 * Ответ сервера: список компаний раздела.
 */
public class ShopCategoryResponse implements Serializable {

    private ShopCategory[] catalogs;

    public ShopCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
