package ru.alrafen.autogeo.net.about;

import java.io.Serializable;

/**
 * Ответ сервера для экрана "О программе": сайт, телефон и почта разработчиков.
 */
public class AboutResponse implements Serializable {

    private String url;
    private String phone;
    private String email;

    public String getUrl() {
        return url;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
