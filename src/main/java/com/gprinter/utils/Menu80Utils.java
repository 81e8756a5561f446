/*
 * Builds fixed-width rows for a 48-byte receipt line, padding with spaces to column widths counted
 * in GB18030 bytes, where a Chinese character takes two bytes and ASCII takes one. The two-column
 * form right-aligns its second text against the end of the line. The three- and four-column forms
 * cut the first column into character chunks through getStrList and place the first chunk in the
 * row. The other chunks are appended as separate lines with no padding. Every result ends in a
 * newline. A column whose text is wider than its slot adds no spaces and lengthens the row beyond
 * 48 bytes.
 */
package com.gprinter.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Menu80Utils {
    public static  String TAG = "Menu80Utils";
    private static final int LINE_BYTE_SIZE = 48;
    /**
     * Three-column slots 30+8+10 and four-column slots 24+8+7+9 each sum to the 48-byte row.
     */
    private static final int LEFT_LENGTH = 30;
    private static final int RIGHT_LENGTH = 10;
    private static final int CENTER_LENGTH = 8;

    /**
     * Four-column widths in bytes; in row order they are FIRST_PIECE, SECOND_PIECE, THIRD_PIECE,
     * FOURTH_PIECE.
     */
    private static final int THIRD_PIECE = 7;
    private static final int SECOND_PIECE =8;
    private static final int FIRST_PIECE = 24;
    private static final int FOURTH_PIECE = 9;


    public static String printTwoData(String leftText, String rightText) {
     final   StringBuilder sb = new StringBuilder();
     final  int left_length;
     final  int  right_length;
        left_length = getBytesLength(leftText);
        right_length = getBytesLength(rightText);
        sb.append(leftText);

        // 计算两侧需要的空格数
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - left_length - right_length;

        // Padding is 48 minus both byte lengths, e.g. "合计" (4 bytes) and "36.50" (5 bytes) get 39
        // spaces; when the texts together pass 48 bytes the count is negative and nothing is
        // inserted.
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString() + "\n";
    }

    public static String printThreeData(String leftText, String middleText, String rightText) {
        StringBuilder sb = new StringBuilder();
        // 规划为3个区域
        //第一个区域一半，第2，3区域扣除
        List<String> listLeft = getStrList(leftText, LEFT_LENGTH / 2);

        // Cutting every 15 characters (LEFT_LENGTH/2) means 15 two-byte characters exactly fill
        // the 30-byte first column; chunks after the first become extra lines.
        String leftText2 = "";
        for (int i = 0; i < listLeft.size(); i++) {
            // Empty leftText yields an empty list, so leftText keeps its empty value and leftText2
            // stays empty.
            if (i == 0)
                leftText = listLeft.get(i);
            else {
                leftText2 = leftText2 + listLeft.get(i) + "\n";
            }
        }

        // 分别求出3个区域的长度
        int leftTextLength = getBytesLength(leftText);
        int middleTextLength = getBytesLength(middleText);
        int rightTextLength = getBytesLength(rightText);

        sb.append(leftText);

        // 计算第一区域和第二区域之间需要的空格数
        int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength;

        // Padding goes after the left text but before the middle and right texts, so the first
        // column is left-aligned and the other two are right-aligned in their slots.
        for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
            sb.append(" ");
        }

        // 计算第2区域需要的空格数
        int marginBetweenMiddleAndRight = CENTER_LENGTH - middleTextLength;
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(middleText);

        // 计算第3区域需要的空格数
        int marginBetweenRightAndEnd = RIGHT_LENGTH - rightTextLength;
        for (int i = 0; i < marginBetweenRightAndEnd; i++) {
            sb.append(" ");
        }
        sb.append(rightText);

        // Remaining first-column chunks are printed below the row, each on its own line and
        // unpadded.
        return sb.toString() + "\n" + leftText2;
    }

    public static String printFourData(String textone, String texttwo, String textthree, String textfour) {
        StringBuilder sb = new StringBuilder();
        // 规划为4个区域
        //第一个区域一半，第2，3区域扣除
        List<String> listLeft = getStrList(textone, FIRST_PIECE / 2);

        // Chunks of 12 characters keep the first column within its 24 bytes even when every
        // character takes two bytes.
        String textone1 = "";
        String textone2 = "";
        for (int i = 0; i < listLeft.size(); i++) {
            if (i == 0)
                textone1 = listLeft.get(i);
            else {
                textone2 = textone2 + listLeft.get(i) + "\n";
            }
        }

        // 分别求出4个区域的长度
        int onelength = getBytesLength(textone1);
        int twolength = getBytesLength(texttwo);
        int threelength = getBytesLength(textthree);
        int fourlength = getBytesLength(textfour);

        sb.append(textone1);

        // 计算第一区域和第二区域之间需要的空格数
        int oneoff = FIRST_PIECE - onelength;

        // If the first chunk is ASCII, e.g. 12 letters = 12 bytes, this adds 12 spaces to reach
        // the 24-byte slot.
        for (int i = 0; i < oneoff; i++) {
            sb.append(" ");
        }

        // 计算第2区域需要的空格数
        int twooff = SECOND_PIECE - twolength;
        for (int i = 0; i < twooff; i++) {
            sb.append(" ");
        }
        sb.append(texttwo);

        // 计算第3区域需要的空格数
        int threeoff = THIRD_PIECE - threelength;
        for (int i = 0; i < threeoff; i++) {
            sb.append(" ");
        }
        sb.append(textthree);


        // 计算第4区域需要的空格数
        int fouroff = FOURTH_PIECE - fourlength;
        for (int i = 0; i < fouroff; i++) {
            sb.append(" ");
        }
        sb.append(textfour);

        // The row is followed by the overflow lines of the first column.
        return sb.toString() + "\n" + textone2;
    }

    // 获得字节长度
    private static int getBytesLength(String msg) {
        // Byte length in GB18030 is what the slot widths count: one per ASCII character, two per
        // Chinese character.
        return msg.getBytes(Charset.forName("GB18030")).length;
    }

    // 文字内容根据指定大小分割为列表显示
    public static List<String> getStrList(String inputString, int length) {
        // Rounds the chunk count up, e.g. 31 characters at 15 give 3 chunks of 15, 15 and 1; a
        // zero length would throw ArithmeticException.
        int size = inputString.length() / length;
        if (inputString.length() % length != 0) {
            size += 1;
        }
        return getStrList(inputString, length, size);
    }

    // 文字内容根据指定大小和长度分割为列表显示
    public static List<String> getStrList(String inputString, int length,
                                          int size) {
        List<String> list = new ArrayList<String>();
        // Each chunk starts at index*length; a size larger than needed adds an empty chunk and
        // then nulls from substring.
        for (int index = 0; index < size; index++) {
            String childStr = substring(inputString, index * length,
                    (index + 1) * length);
            list.add(childStr);
        }
        return list;

    }

    // 文字截取
    public static String substring(String str, int f, int t) {
        // Returns null only for a start beyond the end and otherwise clips the end to the string
        // length.
        if (f > str.length())
            return null;
        if (t > str.length()) {
            return str.substring(f, str.length());
        } else {
            return str.substring(f, t);
        }
    }
}
