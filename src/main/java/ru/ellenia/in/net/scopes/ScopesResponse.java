package ru.ellenia.in.net.scopes;

import java.io.Serializable;
import java.util.List;

/**
 * Ответ сервера со списком городов; у каждого города свой магазин.
 */
public class ScopesResponse implements Serializable {

    private List<Scope> scopes;

    public List<Scope> getScopes() {
        return scopes;
    }

    public static class Scope implements Serializable {

        private String id;
        private String title;
        private String sid;

        public String getTitle() {
            return title;
        }

        /** The sid of the city's shop. */
        public String getSid() {
            return sid;
        }
    }
}
