package ru.alrafen.autogeo.net.categories;

import java.io.Serializable;
import java.util.List;

/**
 * Компания раздела: магазин (sid), название, адрес и часы работы.
 */
public class ShopCategory implements Serializable {

    private String sid;
    private String company_name;
    private String contact_address;
    private List<WorkTime> work_time;

    public String getSid() {
        return sid;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getContact_address() {
        return contact_address;
    }

    /** Интервалы работы за день, по порядку; может быть null. */
    public List<WorkTime> getWork_time() {
        return work_time;
    }

    /**
     * Интервал работы: часы и минуты начала и конца, строками ("09", "00").
     */
    public static class WorkTime implements Serializable {

        private String hour_start;
        private String min_start;
        private String hour_end;
        private String min_end;

        public String getHourStart() {
            return hour_start;
        }

        public String getMinStart() {
            return min_start;
        }

        public String getHourEnd() {
            return hour_end;
        }

        public String getMinEnd() {
            return min_end;
        }
    }
}
