package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import java.time.LocalDate;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Replaces calendar-week placeholders in text with two-digit week numbers.
 */
public class MealPlan {

    /**
     * These are regexes because replaceAll takes a pattern, so the braces are escaped.
     * ALL_WEEK_PLACEHOLDERS keeps the literal forms for contains.
     */
    static final List<String> WEEK_TODAY_REGEX_PLACEHOLDERS = Arrays.asList("\\{Kalenderwoche\\}", "\\{KW\\}", "\\{week\\}", "\\{wk\\}");
    static final List<String> WEEK_TOMORROW_REGEX_PLACEHOLDERS = Arrays.asList("\\{KalenderwocheVonMorgen\\}", "\\{week-of-tomorrow\\}");
    static final String[] ALL_WEEK_PLACEHOLDERS = {
            "{Kalenderwoche}",
            "{KW}",
            "{week}",
            "{wk}",
            "{KalenderwocheVonMorgen}",
            "{week-of-tomorrow}"};

    public static String replaceWeekOfYearPlaceholders(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        if (!text.contains("{")) {
            return text;
        }

        if (stringContainsItemFromList(text, ALL_WEEK_PLACEHOLDERS)) {
            // Get current Calendar week using Java8-time
            TemporalField temporalField = WeekFields.of(Locale.GERMANY).weekOfWeekBasedYear();
            LocalDate today = LocalDate.now();
            // Week 5 becomes "05".
            String currentWeekOfYear = String.format("%02d", today.get(temporalField));
            // Tomorrow's week differs from today's only on a Sunday.
            String weekOfNextDay = String.format("%02d", today.plusDays(1).get(temporalField));

            for (String matcher : WEEK_TODAY_REGEX_PLACEHOLDERS) {
                // Every occurrence of each placeholder is replaced, so a second "{KW}" is filled
                // in as well.
                text = text.replaceAll(matcher, currentWeekOfYear);
            }

            for (String matcher : WEEK_TOMORROW_REGEX_PLACEHOLDERS) {
                text = text.replaceAll(matcher, weekOfNextDay);
            }
        }

        return text;
    }

    public static boolean stringContainsItemFromList(String inputStr, String[] items)
    {
        Objects.requireNonNull(inputStr);
        return Arrays.stream(items).anyMatch(item -> inputStr.contains(item));
    }
}
