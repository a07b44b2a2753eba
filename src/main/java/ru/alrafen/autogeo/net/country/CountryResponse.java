/*
 * Holds the server's country list; getCountries returns the list itself, or null when none is set.
 */
package ru.alrafen.autogeo.net.country;

import java.io.Serializable;
import java.util.List;

/**
 * Ответ сервера со списком стран.
 */
public class CountryResponse implements Serializable {

    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}
