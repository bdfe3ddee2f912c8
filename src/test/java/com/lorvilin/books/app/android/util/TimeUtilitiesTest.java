package com.lorvilin.books.app.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilitiesTest {

    @Test
    public void datesAndTimesShowAsOnTheDeviceClockWestOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            // the last day of a licence, as the library's expiry dialog shows it
            assertEquals("January 31, 2027", TimeUtilities.formatStringFromDate("2027-01-31T23:59:59Z", true));
            // when another device last read the book, as the reader's question shows it: 12:30 UTC is 07:30 there
            assertEquals("January 31, 2027, 07:30", TimeUtilities.formatISO8601DateTime("2027-01-31T12:30:00Z"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
