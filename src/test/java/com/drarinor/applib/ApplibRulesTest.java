package com.drarinor.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import com.drarinor.applib.utils.CastUtils;
import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.drarinor.applib.utils.UniqueIdGenerator;
import com.drarinor.applib.utils.gzip.GzipUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.talvalio.testing.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/** The applib rules the app's jobs rest on: conversions, masks, dates, gzip and generated ids. */
@RunWith(RobolectricTestRunner.class)
public class ApplibRulesTest {

    @Test
    public void editTextChecksLengthOnLeavingAndToastsTheError() {
        EditTextCheckable field = new EditTextCheckable(RuntimeEnvironment.getApplication());
        field.setOnCheckableFocusChangeListener(new EditTextCheckable.MinLengthChecker(6));
        field.setText("12345");
        field.onFocusChange(field, false);
        assertFalse(field.checkValidity("车牌号太短"));
        assertEquals("车牌号太短", AppHarness.toast());

        field.setText("粤B12345");
        field.onFocusChange(field, false);
        assertTrue(field.checkValidity("车牌号太短"));

        field.setText("   ");
        assertTrue(field.requireNotEmpty("请输入车牌号"));
        assertEquals("请输入车牌号", AppHarness.toast());

        // a width limit of 1 drops a character that is 2 wide
        field.setMaxLength(1);
        field.setByteLengthLimit(true, field);
        field.setText("中");
        assertEquals("", field.getText().toString());
    }

    @Test
    public void castsFallBackOnBadText() {
        assertEquals(12, CastUtils.castToInt("12", 0));
        assertEquals(-1, CastUtils.castToInt("1.5", -1));
        assertEquals(7, CastUtils.castToInt(null, 7));
        assertEquals(2.5f, CastUtils.castToFloat(" 2.5 ", 0f), 0f);
        assertEquals(3L, CastUtils.castToLong("x", 3L));
        assertEquals("3.46", CastUtils.formatNumber(3.456));
        assertEquals("5", CastUtils.formatNumber(5));
        assertEquals("", CastUtils.formatNumber(null));
    }

    @Test
    public void formatsMasksAndQueries() {
        assertEquals("138****5678", FormatUtils.maskMiddle7("13812345678"));
        assertEquals("1234**7890", FormatUtils.maskMiddle8("1234567890"));
        assertEquals("999m", FormatUtils.formatDistance(999));
        assertEquals("1.50km", FormatUtils.formatDistance(1500));
        assertEquals("12", FormatUtils.formatCents(1200));
        assertEquals("12.34", FormatUtils.formatCents(1234));
        assertEquals("2", FormatUtils.queryParam("http://h/p?a=1&b=2", "b"));
        assertEquals("1", FormatUtils.queryParam("http://h/p?a=1&b=2", "a"));
        assertEquals("", FormatUtils.queryParam("http://h/p?ab=1", "b"));
        assertEquals("0123", FormatUtils.digitsOnly("a0-1 2x3"));
    }

    @Test
    public void datesParseFormatAndCount() {
        long millis = DateUtils.parseMillis("yyyy-MM-dd HH:mm", "2024-03-01 08:30");
        assertEquals("2024-03-01 08:30", DateUtils.formatDate(new Date(millis), DateUtils.DATE_MINUTE_FORMAT));
        assertEquals(0, DateUtils.parseMillis("yyyy-MM-dd", "not a date"));
        Date start = new Date(millis);
        assertEquals(3, DateUtils.daysBetween(DateUtils.addDays(start, 3), start));
        assertEquals(-1, DateUtils.daysBetween(null, start));
    }

    @Test
    public void gzipRoundTrip() throws Exception {
        byte[] text = "{\"command\":\"车辆违章\"}".getBytes(StandardCharsets.UTF_8);
        byte[] packed = GzipUtils.compress(text);
        assertEquals((byte) 0x1f, packed[0]);
        assertArrayEquals(text, GzipUtils.decompress(packed));
    }

    @Test
    public void uniqueIdsHaveTheAskedLength() {
        String a = UniqueIdGenerator.generateUniqueId(18);
        String b = UniqueIdGenerator.generateUniqueId(18);
        assertEquals(18, a.length());
        assertTrue(a.matches("\\d+"));
        assertNotEquals(a, b);
        assertEquals(8, UniqueIdGenerator.generateUniqueId(8).length());
        assertEquals(20, UniqueIdGenerator.generateUniqueId(20).length());
    }
}
