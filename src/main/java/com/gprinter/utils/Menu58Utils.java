/*
 * Builds fixed-width rows for a 32-byte receipt line, padding with spaces to column widths counted
 * in GB18030 bytes, where a Chinese character takes two bytes and ASCII takes one. printTwoData
 * pushes the right text to the end of the line. printThreeData and printFourData first cut the
 * first column into character chunks with getStrList. They print the first chunk in the row and
 * then add the remaining chunks as unpadded lines. Each row ends in a newline, and text wider than
 * its slot gets no padding, so the row runs past 32 bytes.
 */
package com.gprinter.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Menu58Utils
{
	public static String TAG = "Menu58Utils";
	/**
	 * Bytes per row: the three-column widths 18+6+8 and the four-column widths 16+6+4+6 each add
	 * up to this.
	 */
	private static final int LINE_BYTE_SIZE = 32;
	private static final int LEFT_LENGTH = 18;
	private static final int RIGHT_LENGTH = 8;
	private static final int CENTER_LENGTH = 6;

	/**
	 * Four-column slot widths in bytes; in row order they run FIRST, SECOND, THIRD, FOURTH.
	 */
	private static final int THIRD_PIECE = 4;
	private static final int SECOND_PIECE = 6;
	private static final int FIRST_PIECE = 16;
	private static final int FOURTH_PIECE = 6;
	
	
	public static String printTwoData(String leftText, String rightText)
	{
		final  StringBuilder sb = new StringBuilder();
		final int left_length;
		final int right_length;
		left_length = getBytesLength(leftText);
		right_length = getBytesLength(rightText);
		sb.append(leftText);

		// 计算两侧需要的空格数
		int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - left_length - right_length;

		// Spaces equal 32 minus both byte lengths, e.g. "Total" and "12.00" (5 bytes each) get 22
		// spaces; a negative count skips the loop and the two texts are simply joined.
		for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
			sb.append(" ");
		}
		sb.append(rightText);

		return sb.toString()+"\n";
	}
	public static  String printThreeData(String leftText, String middleText, String rightText)
	{
		StringBuilder sb = new StringBuilder();
		// 规划为3个区域
		//第一个区域一半，第2，3区域扣除
		List<String> listLeft = getStrList(leftText,LEFT_LENGTH/2);

		// The first column is cut every 9 characters (LEFT_LENGTH/2), so nine two-byte Chinese
		// characters, 18 bytes, still fit the 18-byte slot; every chunk after the first is
		// collected here, one per line.
		String leftText2=  "";
		for (int i=0;i<listLeft.size();i++)
		{
			// An empty leftText gives no chunks, so it stays empty and no extra lines follow.
			if (i==0)
				leftText=listLeft.get(i);
			else
			{
				leftText2=leftText2+listLeft.get(i)+"\n";
			}
		}

		// 分别求出3个区域的长度
		int leftTextLength = getBytesLength(leftText);
		int middleTextLength = getBytesLength(middleText);
		int rightTextLength = getBytesLength(rightText);

		sb.append(leftText);

		// 计算第一区域和第二区域之间需要的空格数
		int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength;

		// The left text is left-aligned by padding after it, while the middle and right columns
		// below are right-aligned by padding before their text.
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

		// The overflow chunks of the first column follow the row on their own lines, without
		// column padding.
		return sb.toString()+"\n"+leftText2;
	}
	
	public static  String printFourData(String textone, String texttwo, String textthree,String textfour)
	{
		StringBuilder sb = new StringBuilder();
		// 规划为4个区域
		//第一个区域一半，第2，3区域扣除
		List<String> listLeft = getStrList(textone,FIRST_PIECE/2);

		String textone1 = "";
		String textone2=  "";
		// Same split as printThreeData but every 8 characters, so that at most 16 bytes land in
		// the 16-byte first column.
		for (int i=0;i<listLeft.size();i++)
		{
			if (i==0)
				textone1=listLeft.get(i);
			else
			{
				textone2=textone2+listLeft.get(i)+"\n";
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
		
		return sb.toString()+"\n"+textone2;
	}

	// 获得字节长度
	private static int getBytesLength(String msg)
	{
		// GB18030 counts ASCII as one byte and Chinese characters as two, which is what the column
		// arithmetic relies on; a null argument throws.
		return msg.getBytes(Charset.forName("GB18030")).length;
	}
	// 文字内容根据指定大小分割为列表显示
	public static List<String> getStrList(String inputString, int length) {
		// The chunk count is the ceiling of characters/length, e.g. 20 characters at 9 each give 3
		// chunks of 9, 9 and 2; a length of zero throws ArithmeticException.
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
		// Chunk starts step by length; with the count from the two-argument form every start lies
		// inside the string, while a larger size adds an empty chunk and then null entries.
		for (int index = 0; index < size; index++) {
			String childStr = substring(inputString, index * length,
					(index + 1) * length);
			list.add(childStr);
		}
		return list;

	}
	
	// 文字截取
	public static String substring(String str, int f, int t) {
		// Null comes back only when the start is past the end; the end is clipped to the string
		// length, so the last chunk may be shorter.
		if (f > str.length())
			return null;
		if (t > str.length()) {
			return str.substring(f, str.length());
		} else {
			return str.substring(f, t);
		}
	}

}
