/*
 * Holds found shops as an array of ShopSearchCategory, a subclass of ShopCategory. It is null
 * until it is set or filled.
 */
package ru.alrafen.autogeo.net.categories;

import java.io.Serializable;

/**
 * Ответ сервера: список поиска компаний.
 */
public class ShopSearchCategoryResponse implements Serializable {

    private ShopSearchCategory[] catalogs;

    public ShopSearchCategory[] getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(ShopSearchCategory[] catalogs) {
        this.catalogs = catalogs;
    }
}
