/*
 * Checks TimeUtils' date formats and its one-week window, using a fixed calendar date and offsets
 * from the current time.
 */
package com.jalribex.limicampus.util;

import com.jalribex.limicampus.AppHarness;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TimeUtilsTest extends AppHarness {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the L makes DAY a long, so the multiples below are long
     * arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void datesAreFormattedAndAWeekIsCounted() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 17, 42, 9);
        Date d = c.getTime();
        // getFormatedDate2(Date) prints midnight, so 17:42:09 appears as 00:00:00.
        assertEquals("2024-03-05 00:00:00", TimeUtils.getFormatedDate2(d));
        assertEquals("03月05日", TimeUtils.getFormatedDateString(d));
        assertEquals("", TimeUtils.getFormatedDate2(null));
        assertEquals("", TimeUtils.getFormatedDateString(null));
        // The no-argument forms use the current time, so they are checked against a live format or
        // a pattern instead of a fixed string.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), TimeUtils.getFormatedDate());
        assertTrue(TimeUtils.getFormatedDate2().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        long now = System.currentTimeMillis();
        // "0" is the epoch, far outside a week. Three days back is inside, eight days back is
        // outside, and a day ahead still counts as within.
        assertFalse(TimeUtils.isWithinOneWeek("0"));
        assertTrue(TimeUtils.isWithinOneWeek(String.valueOf(now - 3 * DAY)));
        assertFalse(TimeUtils.isWithinOneWeek(String.valueOf(now - 8 * DAY)));
        assertTrue(TimeUtils.isWithinOneWeek(String.valueOf(now + DAY)));
    }
}
