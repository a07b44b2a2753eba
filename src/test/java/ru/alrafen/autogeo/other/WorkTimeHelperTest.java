/*
 * Checks how WorkTimeHelper turns a list of work intervals into one hours string. An interval is
 * joined to one that starts at the same minute it ends; otherwise the first interval is shown
 * alone.
 */
package ru.alrafen.autogeo.other;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ru.alrafen.autogeo.net.categories.ShopCategory;

public class WorkTimeHelperTest {

    /**
     * Builds WorkTime JSON from HH:MM-HH:MM strings by fixed positions 0-2, 3-5, 6-8 and 9-11, so
     * each argument must have exactly that shape.
     */
    private static String workTime(String... intervals) {
        List<String> json = new ArrayList<>();
        for (String t : intervals) {
            json.add(String.format("{hour_start:'%s',min_start:'%s',hour_end:'%s',min_end:'%s'}",
                    t.substring(0, 2), t.substring(3, 5), t.substring(6, 8), t.substring(9, 11)));
        }
        List<ShopCategory.WorkTime> list = new Gson().fromJson("[" + String.join(",", json) + "]",
                new TypeToken<List<ShopCategory.WorkTime>>() { }.getType());
        return WorkTimeHelper.getWorkTime(list);
    }

    @Test
    public void intervalsMeetingAtTheSameMinuteJoinElseTheFirstIsGiven() {
        assertEquals("09:00 - 18:00", workTime("09:00-13:00", "13:00-18:00"));
        // Order does not matter: 09:00-13:00 joins 13:00-18:30 even though another interval lies
        // between them in the list.
        assertEquals("09:00 - 18:30", workTime("09:00-13:00", "14:00-15:00", "13:00-18:30"));
        // A one-minute gap is not joined, so only the first interval shows.
        assertEquals("09:00 - 13:00", workTime("09:00-13:00", "13:01-18:00"));
        assertEquals("08:05 - 12:00", workTime("08:05-12:00"));
    }
}
