/*
 * Checks the almanac tab against the lunar calendar library. After switching to the tab, it waits
 * until the date line is filled in. It then compares the date, the solar date and the lists of
 * what suits and what to avoid with what Lunar computes for today.
 */
package com.velvonex.malmanac;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.nlf.calendar.Lunar;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlmanacTest extends StubServerTest {

    @Test
    public void theAlmanacTabShowsTodayWithEveryItemOfItsLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.rb_date).performClick();
        // tv_date exists only once Fragment3's view is in place, so the null check comes before
        // reading its text.
        waitUntil(() -> activity.findViewById(R.id.tv_date) != null && text(activity, R.id.tv_date).length() > 0);

        LocalDate today = LocalDate.now();
        Lunar lunar = Lunar.fromDate(java.sql.Date.valueOf(today));
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + "  周" + lunar.getSolar().getWeekInChinese(),
                text(activity, R.id.tv_date));
        assertEquals("阳历：" + today, text(activity, R.id.tv_yangli));
        // Each list item is expected to be followed by one space, the last one included.
        assertEquals("宜：" + String.join(" ", lunar.getDayYi()) + " ", text(activity, R.id.tv_yi));
        assertEquals("忌：" + String.join(" ", lunar.getDayJi()) + " ", text(activity, R.id.tv_ji));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
