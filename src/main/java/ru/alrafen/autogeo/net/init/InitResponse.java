/*
 * The init reply carrying the stamp string; the no-argument constructor leaves stamp null, and the
 * other constructor sets it.
 */
package ru.alrafen.autogeo.net.init;

import java.io.Serializable;

/**
 * Ответ сервера на инициализацию: штамп установки приложения.
 */
public class InitResponse implements Serializable {

    private String stamp;

    public InitResponse() {
    }

    public InitResponse(String stamp) {
        this.stamp = stamp;
    }

    public String getStamp() {
        return stamp;
    }
}
