/*
 * Holds the news parsed from a server reply: a list of items, each with an id, title, date and
 * text, all kept as strings.
 */
package ru.ellenia.in.net.news;

import java.io.Serializable;
import java.util.List;

/**
 * Ответ сервера с новостями магазина.
 */
public class NewsResponse implements Serializable {

    /**
     * Has no setter or constructor, so it stays null until parsing fills it.
     */
    private List<News> news;

    public List<News> getNews() {
        return news;
    }

    public static class News implements Serializable {

        private String id;
        private String title;
        private String date;
        private String text;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getText() {
            return text;
        }
    }
}
