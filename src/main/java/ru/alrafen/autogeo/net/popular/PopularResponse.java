package ru.alrafen.autogeo.net.popular;

import java.io.Serializable;

/**
 * <code><pre>
 * CLASS:
 *  Список компаний каталога (популярные или найденные).
 * </pre></code>
 */
public class PopularResponse implements Serializable {

    private Catalog[] catalogs;

    /** The company with the sid, or null when the list has none. */
    public Catalog getCatalogById(String sid) {
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                if (catalog != null && sid.equals(catalog.getSid())) {
                    return catalog;
                }
            }
        }
        return null;
    }
}
