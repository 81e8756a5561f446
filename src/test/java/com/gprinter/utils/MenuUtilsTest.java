/*
 * Checks the receipt rows built by Menu58Utils and Menu80Utils. Columns are padded with spaces to
 * 32 bytes and 48 bytes in GB18030, where each Chinese character takes two bytes. A name longer
 * than its column is cut there and the rest goes on the following lines.
 */
package com.gprinter.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.nio.charset.Charset;

public class MenuUtilsTest {
    private static final Charset GB18030 = Charset.forName("GB18030");

    private static String spaces(int n) {
        return " ".repeat(n);
    }

    /** Each first line fills the paper's width in GB18030 bytes. */
    private static void assertWidth(int width, String row) {
        // Only the first line is measured, because the wrapped remainder lines are shorter; the
        // row itself is the failure message.
        assertEquals(row, width, row.split("\n")[0].getBytes(GB18030).length);
    }

    @Test
    public void rowsFor58mmPaper() {
        // "合计" is 4 bytes, plus 23 spaces, plus "12.50" at 5 bytes, which makes 32.
        assertEquals("合计" + spaces(23) + "12.50\n", Menu58Utils.printTwoData("合计", "12.50"));
        assertEquals("可乐" + spaces(14) + spaces(5) + "2" + spaces(4) + "6.00\n",
                Menu58Utils.printThreeData("可乐", "2", "6.00"));
        String wrapped = Menu58Utils.printThreeData("ABCDEFGHIJKLMNOPQRST", "1", "9.90");
        // The name column is 18 bytes (9 letters and 9 spaces) and the rest is 14 bytes, which
        // makes 32; the remaining letters wrap 9 at a time.
        assertEquals("ABCDEFGHI" + spaces(9) + spaces(5) + "1" + spaces(4) + "9.90\nJKLMNOPQR\nST\n", wrapped);
        String four = Menu58Utils.printFourData("咖啡拿铁大杯加冰少糖", "2", "x", "30");
        // Eight characters are 16 bytes and 5+1+3+1+4+2 is 16, which makes 32; the four-column
        // name column is 16 bytes.
        assertEquals("咖啡拿铁大杯加冰" + spaces(5) + "2" + spaces(3) + "x" + spaces(4) + "30\n少糖\n", four);
        for (String row : new String[]{wrapped, four, Menu58Utils.printTwoData("Total", "1")}) {
            assertWidth(32, row);
        }
    }

    @Test
    public void rowsFor80mmPaper() {
        assertEquals("Total" + spaces(38) + "12.50\n", Menu80Utils.printTwoData("Total", "12.50"));
        String wrapped = Menu80Utils.printThreeData("鸡腿汉堡套餐加大份薯条与可乐饮料一杯", "1", "35.00");
        // Fifteen characters are 30 bytes and 7+1+5+5 is 18, which makes 48.
        assertEquals("鸡腿汉堡套餐加大份薯条与可乐饮" + spaces(7) + "1" + spaces(5) + "35.00\n料一杯\n", wrapped);
        String four = Menu80Utils.printFourData("Chicken burger XL", "1", "x", "35.00");
        // Twelve letters plus 12 spaces is 24 bytes and 7+1+6+1+4+5 is 24, which makes 48.
        assertEquals("Chicken burg" + spaces(12) + spaces(7) + "1" + spaces(6) + "x" + spaces(4) + "35.00\ner XL\n", four);
        for (String row : new String[]{wrapped, four, Menu80Utils.printThreeData("Tea", "2", "8")}) {
            assertWidth(48, row);
        }
    }
}
