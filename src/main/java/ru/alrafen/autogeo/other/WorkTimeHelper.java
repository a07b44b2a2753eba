/*
 * Formats a shop's working hours as "HH:MM - HH:MM" from a list of intervals given as hour and
 * minute strings. The first interval is the base, and the first later one that starts exactly
 * where it ends is joined to it. So 09:00-13:00 with 13:00-18:00 gives "09:00 - 18:00", while
 * 09:00-13:00 with 14:00-18:00 gives "09:00 - 13:00".
 */
package ru.alrafen.autogeo.other;

import java.util.List;

import ru.alrafen.autogeo.net.categories.ShopCategory;

public class WorkTimeHelper {

    private static final int HOUR_IN_MLS = 3600000;
    private static final int MIN_IN_MLS = 60000;

    /**
     * The list must be non-empty and every field a decimal integer, or a NullPointerException or
     * NumberFormatException follows.
     */
    public static String getWorkTime(List<ShopCategory.WorkTime> list) {

        ShopCategory.WorkTime finallyWorkTime = null;

        for (ShopCategory.WorkTime wt : list) {

            // finallyWorkTime is set once and never replaced, so every later interval is checked
            // against the end of the first one.
            if (finallyWorkTime == null) {

                finallyWorkTime = wt;

            } else {

                int prevEnd = (Integer.parseInt(finallyWorkTime.getHourEnd()) * HOUR_IN_MLS) +
                                (Integer.parseInt(finallyWorkTime.getMinEnd()) * MIN_IN_MLS);

                int currentStart = (Integer.parseInt(wt.getHourStart()) * HOUR_IN_MLS) +
                                    (Integer.parseInt(wt.getMinStart()) * MIN_IN_MLS);

                if (currentStart == prevEnd) {

                    return timeToString(   Integer.parseInt(finallyWorkTime.getHourStart()),
                                            Integer.parseInt(finallyWorkTime.getMinStart()),
                                            Integer.parseInt(wt.getHourEnd()),
                                            Integer.parseInt(wt.getMinEnd()));
                }
            }
        }

        return timeToString(Integer.parseInt(finallyWorkTime.getHourStart()),
                            Integer.parseInt(finallyWorkTime.getMinStart()),
                            Integer.parseInt(finallyWorkTime.getHourEnd()),
                            Integer.parseInt(finallyWorkTime.getMinEnd()));
    }


    private static String timeToString(int hourStart, int minStart, int hourEnd, int minEnd) {

        return String.format("%02d:%02d - %02d:%02d", hourStart, minStart, hourEnd, minEnd);
    }
}
