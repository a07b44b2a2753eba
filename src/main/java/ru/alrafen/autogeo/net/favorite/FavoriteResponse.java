package ru.alrafen.autogeo.net.favorite;

import com.google.gson.Gson;
import com.lid.android.commons.db.Identifiable;
import com.lid.android.commons.net.AbstractResponse;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

import ru.alrafen.autogeo.net.popular.Catalog;

/**
 * <code><pre>
 * CLASS:
 *  Логическое представление класса ответа (данные с которыми будет работать приложение).
 *
 * RESPONSIBILITIES:
 *  Сохранятет полученные данные.
 *
 * PRINCIPLES:
 * </pre></code>
 */
public class FavoriteResponse implements AbstractResponse, Serializable {

    private String error;
    private String message;
    private Catalog[] favorites;


    /**
     * A non-static inner class, so each instance needs an enclosing FavoriteResponse. Its identity
     * is the sid string.
     */
    public class Favorite implements Identifiable {

        private String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        @Nullable
        @Override
        public Object getId() {
            return sid;
        }

        @Override
        public void setId(Object id) {
            // A non-String id throws ClassCastException.
            this.sid = (String) id;
        }
    }
    /**
     * Метод проверяет, пришёл ли ответ от сервера без ошибок.
     *
     * @return TRUE - если ответ без ошибки и FALSE, если с ошибкой.
     */
    @Override
    public boolean isSuccess() {
        // Success only means no error string is set. A reply without a favorites array still
        // counts as a success.
        return (error == null);
    }

    /**
     * Метод возвращает описание ошибки, если она произошла.
     *
     * @return описание ошибки или NULL, если ошибка отсутствует
     */
    @Nullable
    @Override
    public String getErrorMessage() {
        return getError();
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public String getError() {
        return this.error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Linear search by sid that returns null when nothing matches. favorites must be set, and
     * every entry must have a sid.
     */
    public Catalog getFavoriteById(String sid) {

        for (int i=0; i < favorites.length; i++) {
            if (favorites[i].getSid().equals(sid)) {
                return favorites[i];
            }
        }
        return null;
    }

    public String getJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Leaves this object unchanged and returns a new instance parsed from json.
     */
    public FavoriteResponse fromJsonString(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FavoriteResponse.class);
    }

    public Catalog[] getFavorites() {
        return favorites;
    }

    /**
     * null is stored as an empty array, so a list set through this method is never null.
     */
    public void setFavorites(Catalog[] fv) {
        if (fv != null) {
            this.favorites = fv;
        } else {
            this.favorites = new Catalog[0];
        }
    }
}
