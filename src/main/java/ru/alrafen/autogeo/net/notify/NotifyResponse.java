package ru.alrafen.autogeo.net.notify;

import java.io.Serializable;
import java.util.List;

/**
 * Ответ сервера с уведомлениями, ожидающими этот штамп.
 */
public class NotifyResponse implements Serializable {

    private List<Notify> notifies;

    public List<Notify> getNotifies() {
        return notifies;
    }

    /**
     * Одно уведомление: текст и магазин / новость, которые открывает нажатие на него.
     */
    public static class Notify implements Serializable {

        private String news_id;
        private String shop_id;
        private String sid;
        private String text;
        private int consultant;

        public String getNews_id() {
            return news_id;
        }

        public String getShop_id() {
            return shop_id;
        }

        public String getSid() {
            return sid;
        }

        public String getText() {
            return text;
        }

        /** 1 when the note is a consultant's answer. */
        public int getConsultant() {
            return consultant;
        }
    }
}
