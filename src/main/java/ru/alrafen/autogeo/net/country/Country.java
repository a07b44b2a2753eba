/*
 * A country from the server's list, with an id and a title; the class has no setters.
 */
package ru.alrafen.autogeo.net.country;

import java.io.Serializable;

/**
 * Страна из списка стран сервера.
 */
public class Country implements Serializable {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
