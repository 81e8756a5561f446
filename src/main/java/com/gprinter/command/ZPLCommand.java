package com.gprinter.command;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.gprinter.utils.BitmapUtils;
import com.gprinter.utils.GpUtils;
import com.gprinter.zb.ZPLUtilities;
import com.gprinter.zb.ZebraImageI;
import com.gprinter.zb.ZebraImageInternal;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * ZPL 打印命令集。
 */
public class ZPLCommand {

	private final static String TAG = ZPLCommand.class.getSimpleName();

	//<editor-fold desc="资源缓存集合">
	Vector < Byte > Command = null;
	//</editor-fold>

	/**
	 * 构造器，初始化命令缓存集合。
	 */
	public ZPLCommand() {
		// One buffer serves the whole job; every add method appends bytes in call order.
		Command = new Vector < Byte >();
	}

	/**
	 * 添加文本，默认不进行放大。
	 *
	 * @param font
	 * @param rotation
	 * @param width
	 * @param height
	 */
	public void addText(String font, Rotation rotation, int width, int height) {
		// Sizes outside 10..1500 are clamped, not rejected.
		if (width < 10) {
			width = 10;
		} else if (width > 1500) {
			width = 1500;
		}

		if (height < 10) {
			height = 10;
		} else if (height > 1500) {
			height = 1500;
		}
		// Height is written before width, although the method takes width first. No ^FO or ^FD is
		// added, so the field itself must follow.
		addStrToCommand(font + "," + rotation.getValue() + "," + height + "," + width + "\r\n");
	}

	/**
	 * 在标签格式中更改默认字体.
	 * <p>
	 * 要将字体大小改为 30 点，输入： ^CFA,30 要将字体大小改为 30 点，且宽度为 15 点，输入： ^CFA,30,15
	 * <p>
	 * 高度超出 0-9999 时取 9，宽度超出 0-9999 时取 5。
	 */
	public void addChangeFont(String font, int height, int width) {
		if (height < 0 || height > 9999) {
			height = 9;
		}
		if (width < 0 || width > 9999) {
			width = 5;
		}
		addStrToCommand(font + "," + height + "," + width + "\r\n");
	}

	/**
	 * 定义区内字段的默认方向.
	 *
	 * <p>
	 * ^FW 将影响所有字体、图形框和条形码.
	 * ^FW 的默认值生效的位置是: ^LH: 标签页左上角相关的偏移位置.
	 *
	 * @param rotation 旋转方向
	 * @param align    对齐方式
	 */
	public void addFW(Rotation rotation, Align align) {
		addStrToCommand("^FW" + rotation.getValue() + "," + align.getValue() + "\r\n");
	}

	/**
	 * 字段位置.
	 *
	 * <p>
	 * 默认值生效的位置是: ^LH: 标签页左上角相关的偏移位置.
	 *
	 * @param x       X轴坐标
	 * @param y       Y轴坐标
	 * @param content 打印内容
	 */
	public void addFont(int x, int y, String content) {
		addStrToCommand("^Fo" + x + "," + y + "^FD" + content + "^FS" + "\r\n");
	}

	/**
	 * 选择字体和方向。
	 * <p>
	 * ^AA^FO500,75^FD7WHZD^FS =====
	 * A:代表打印字体 ^AD^FO500,75^FDURWH6^FS ==== A-D 均为打印字体/ZEBRA字库形式
	 *
	 * @param font       字库
	 * @param rotation   打印方向
	 * @param fontHeight 字体高度
	 * @param fontWidth  字体宽度
	 * @param x          X轴坐标
	 * @param y          Y轴坐标
	 * @param content    打印内容
	 */
	public void addSelectFont(Font font, Rotation rotation, int fontHeight, int fontWidth, int x, int y, String content) {
		// The font value already carries the ^A prefix, so only comma-separated parameters follow
		// it.
		addStrToCommand(
				font.getValue() + "," + rotation.getValue() + "," + fontHeight + "," + fontWidth + "^Fo" + x + "," + y + "^FD" + content + "^FS" + "\r\n");
	}

	/**
	 * 序列号字段.
	 * <p>
	 * ^FO25,25^SNVAL,= 1,Y   递增进制1，序列十个
	 * ^FO25,50^SNVAL,+2,Y    递增进制2，序列五个
	 * ^FO25,75^SNVAL,+1,N    递增进制1，序列全部自增打印到0
	 * ^FO25,100^SNVAL,+-1,Y   递增进制-1，序列五个
	 * ^FO25,125^SNVAL,-2,Y,5   递增进制-2，序列5个
	 * ^FO25,150^SNVAL,,N,5   无步进，序列5个，静态数据
	 *
	 * @param x        打印原点坐标
	 * @param y        打印原点坐标
	 * @param content  打印内容
	 * @param add      递增长度
	 * @param codeMark 是否单个打印标识
	 */
	public void addFontSN(int x, int y, String content, int add, CodeMark codeMark) {
		addStrToCommand("^Fo" + x + "," + y + "^SN" + content + "," + add + "," + codeMark.getValue() + "^FS" + "\r\n");
	}

	/**
	 * Aztec条形码.
	 *
	 * @param rotation      打印方向
	 * @param scale         荧光扩展
	 * @param confidence    荧光级别
	 * @param size          尺寸（多大时成为多行，分层越多）
	 * @param symbol        控制运行两个或更多标签中字段数据的打印
	 * @param structure     决定符号是作为独立符号打印还是作为运行符号序列的一部分打印
	 * @param separationOff 分离区关闭，仅在串联中使用
	 */
	public void addAztecCode(Rotation rotation, Scale scale, CodeMark confidence, int size, CodeMark symbol, int structure, int separationOff) {
		// No value here is range-checked, and no line end is added.
		addStrToCommand(
				"^B0" + rotation.getValue() + "," + scale.getValue() + "," + confidence.getValue() + "," + size + "," + symbol.getValue() + "," + structure + "," + separationOff);
	}

	/**
	 * code11 一维码.
	 *
	 * @param rotation   打印方向
	 * @param height     条码高度
	 * @param checkDigit 是否校验位
	 * @param lineAbove  打印行上方
	 */
	public void addCode11(Rotation rotation, CodeMark checkDigit, int height, CodeMark lineAbove, CodeMark test) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		// Barcode commands end without \r\n and carry no data, so the field holding the content
		// must be added after them. Heights here and in the other barcode methods are clamped to
		// 1..9999.
		addStrToCommand("^B1" + rotation.getValue() + "," + checkDigit.getValue() + "," + height + "," + lineAbove.getValue() + "," + test.getValue());
	}

	/**
	 * 交错2 of 5 条形码.
	 *
	 * @param rotation   打印方向
	 * @param height     条码高度
	 * @param check_type 校验位类型
	 * @param mod10      模10
	 * @param line       下显
	 */
	public void addCrossCode(Rotation rotation, int height, CodeMark check_type, CodeMark mod10, CodeMark line) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B2" + rotation.getValue() + "," + height + "," + check_type.getValue() + "," + mod10.getValue() + "," + line.getValue());
	}

	/**
	 * code39 一维码.
	 *
	 * @param rotation      打印方向
	 * @param checkDigit    校验位
	 * @param height        条码高度
	 * @param lineAbove     打印行上方
	 * @param checkDigitLin 打印校验位
	 */
	public void addCode39(Rotation rotation, CodeMark checkDigit, int height, CodeMark lineAbove, CodeMark checkDigitLin) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B3" + rotation.getValue() + "," + checkDigit.getValue() + "," + height + "," + lineAbove.getValue() + "," + checkDigitLin.getValue());
	}

	/**
	 * code49 一维码.
	 *
	 * @param rotation   打印方向
	 * @param height     条码高度
	 * @param identifier 识别用户定义的
	 * @param mode       编码模式
	 */
	public void addCode49(Rotation rotation, int height, Identifier identifier, Mode mode) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B4" + rotation.getValue() + "," + height + "," + identifier.getValue() + "," + mode.getValue());
	}

	/**
	 * 规划代码. usPs
	 *
	 * @param rotation    打印方向
	 * @param height      条码高度
	 * @param ReturnCode  是否返回码
	 * @param checkLetter 显示校验字符
	 */
	public void addCodePlanet(Rotation rotation, int height, CodeMark ReturnCode, CodeMark checkLetter) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B5" + rotation.getValue() + "," + height + "," + ReturnCode.getValue() + "," + checkLetter.getValue());
	}

	/**
	 * PDF417二维码
	 *
	 * @param rotation   打印方向
	 * @param height     一行（8模块）的高度
	 * @param percentage 安全系数百分比
	 * @param columns    列数
	 * @param rows       行数
	 * @param truncated  删除符号的右空白
	 */
	public void addPDF417(Rotation rotation, int height, EC percentage, int columns, int rows, CodeMark truncated) {
		// Columns are clamped to 1..30, rows to 3..90 and height to 1..9999.
		if (columns > 30) {
			columns = 30;
		} else if (columns < 1) {
			columns = 1;
		}

		if (rows > 90) {
			rows = 90;
		} else if (rows < 3) {
			rows = 3;
		}
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand(
				"^B7" + rotation.getValue() + "," + height + "," + percentage.getValue() + "," + columns + "," + rows + "," + truncated.getValue());
	}

	/**
	 * EAN-8 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度(点)
	 * @param line       下显
	 * @param lineAbove  打印行上方
	 */
	public void addEAN8(Rotation rotation, int height, CodeMark line, CodeMark lineAbove) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B8" + rotation.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue());
	}

	/**
	 * 打印 UPC-E 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度(点)
	 * @param line       下显
	 * @param lineAbove  打印行上方
	 * @param check_type 打印校验位
	 */
	public void addUPCE(Rotation rotation, int height, CodeMark line, CodeMark lineAbove, CodeMark check_type) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^B9" + rotation.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue() + "," + check_type.getValue());
	}

	/**
	 * CODE 93条码(USS-93)
	 *
	 * @param rotation   打印方向
	 * @param height     高度(点)
	 * @param line       下显
	 * @param lineAbove  打印行上方
	 * @param check_type 打印校验位
	 */
	public void addCode93(Rotation rotation, int height, CodeMark line, CodeMark lineAbove, CodeMark check_type) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BA" + rotation.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue() + "," + check_type.getValue());
	}

	/**
	 * CODE128 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度
	 * @param line       下显
	 * @param lineAbove  打印行上方
	 * @param check_type 打印类型
	 * @param mode       子代码类型
	 */
	public void addCode128(Rotation rotation, int height, CodeMark line, CodeMark lineAbove, CodeMark check_type, Code128Mode mode) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BC" + rotation.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue() + "," + check_type.getValue() + "," + mode
				.getValue());
	}

	/**
	 * 打印 EAN13(JAN-13) 条形码,打印这个条码两次，生成一个 UCC-13 条形码.
	 *
	 * @param rotation  打印方向
	 * @param height    高度
	 * @param line      下显
	 * @param lineAbove 打印行上方
	 */
	public void addEAN113(Rotation rotation, int height, CodeMark line, CodeMark lineAbove) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BE" + rotation.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue());
	}

	/**
	 * 小型 PDF 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度
	 * @param percentage 模式
	 */
	public void addMicroPDF417(Rotation rotation, int height, int percentage) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		// The percentage is clamped to 0..33.
		if (percentage > 33) {
			percentage = 33;
		} else if (percentage < 0) {
			percentage = 0;
		}
		addStrToCommand("^BF" + rotation.getValue() + "," + height + "," + percentage);
	}

	/**
	 * 打印 Interleaved 2 of 5 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度
	 * @param check_type 长度
	 * @param mod10      长度
	 */
	public void addCodeI25(Rotation rotation, int height, CodeMark check_type, CodeMark mod10) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BI" + rotation.getValue() + "," + height + "," + check_type.getValue() + "," + mod10.getValue());
	}

	/**
	 * 打印 Japanese Industrial Standard 2 of 5 条形码
	 *
	 * @param rotation   打印方向
	 * @param height     高度
	 * @param check_type 长度
	 * @param mod10      长度
	 */
	public void addCodeJ25(Rotation rotation, int height, CodeMark check_type, CodeMark mod10) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BJ" + rotation.getValue() + "," + height + "," + check_type.getValue() + "," + mod10.getValue());
	}

	/**
	 * 打印 Codabar 条形码
	 *
	 * @param rotation   打印方向
	 * @param check_type 校验位
	 * @param height     高度
	 * @param line       下显
	 * @param lineAbove  打印行上方
	 * @param start      起始字符
	 * @param stop       结束字符
	 */
	public void addCodabar(Rotation rotation, CodeMark check_type, int height, CodeMark line, CodeMark lineAbove, StartCharacter start, StartCharacter stop) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand(
				"^BK" + rotation.getValue() + "," + check_type.getValue() + "," + height + "," + line.getValue() + "," + lineAbove.getValue() + "," + start
						.getValue() + "," + stop.getValue());
	}

	/**
	 * 打印 LOGMARS 条形码
	 *
	 * @param rotation 打印方向
	 * @param height   长度
	 * @param track    打字机
	 */
	public void addLogMars(Rotation rotation, int height, CodeMark track) {
		if (height > 9999) {
			height = 9999;
		} else if (height < 1) {
			height = 1;
		}
		addStrToCommand("^BL" + rotation.getValue() + "," + height + "," + track.getValue());
	}

	/**
	 * 启动标签格式
	 */
	public void addStart() {
		addStrToCommand("^XA\r\n");
	}

	/**
	 * 结束标签格式
	 */
	public void addEnd() {
		addStrToCommand("^XZ\r\n");
	}

	/**
	 * 映射清除
	 * <p>
	 * 标签打印后，^MC 命令会将最新的映射输入设置为清除模式。
	 * <p>
	 * YN，全自动
	 */
	public void addMapClear(CodeMark codeMark) {
		addStrToCommand("^MC" + codeMark.value + "\r\n");
	}

	/**
	 * 打印方向.
	 * <p>
	 * N：根据标签的页面方向打印标签（默认）。 I：翻转 180° 并根据标签的页面方向打印标签。
	 *
	 * @param codeMark N,I
	 */
	public void addPrintDirection(Orientation codeMark) {
		addStrToCommand("^PO" + codeMark.getValue() + "\r\n");
	}

	/**
	 * 打印镜像
	 * <p>
	 * N：像正常打印一样打印标签（默认）。 Y：镜像图像打印。
	 *
	 * @param codeMark Y ,N
	 */
	public void addPrintMirror(CodeMark codeMark) {
		addStrToCommand("^PM" + codeMark.getValue() + "\r\n");
	}

	/**
	 * 设定打印速度.
	 *
	 * @param speed 2-8
	 */
	public void addPrintSpeed(Speed speed) {
		addStrToCommand("^PR" + speed.getValue() + "\r\n");
	}

	/**
	 * 浓度设定.
	 *
	 * @param value 0-30
	 */
	public void addPrintDarkness(Darkness value) {
		addStrToCommand("~SD" + value.getValue() + "\r\n");
	}

	/**
	 * 标签归位设定.
	 *
	 * @param pageType 模式
	 */
	public void addPageType(PageType pageType) {
		addStrToCommand("^MN" + pageType.getValue() + "\r\n");
	}

	/**
	 * 介质类型设定.
	 *
	 * @param mediaType 模式
	 */
	public void addMediaType(MediaType mediaType) {
		addStrToCommand("^MT" + mediaType.getValue() + "\r\n");
	}

	/**
	 * 定义打印机当前的打印模式。
	 *
	 * @param mode D
	 */
	public void addPrintMode(PrintMode mode, CodeMark codeMark) {
		addStrToCommand("^MM" + mode.getValue() + "," + codeMark.getValue() + "\r\n");
	}

	/**
	 * 垂直度调整.
	 *
	 * @param vertical 模式这里辅助成 -120 到 120(机器范围)
	 */
	public void addTearPosition(int vertical) {
		// The offset is clamped to -120..120; addLabelTop uses the same range.
		if (vertical > 120) {
			vertical = 120;
		}
		if (vertical < -120) {
			vertical = -120;
		}
		addStrToCommand("~TA" + vertical + "\r\n");
	}

	/**
	 * 标签位置设定.
	 *
	 * @param x 水平设定
	 * @param y 垂直设定
	 */
	public void addLabelHome(int x, int y) {
		addStrToCommand("^LH" + x + "," + y + "\r\n");
	}

	/**
	 * 标签起点设置
	 *
	 * @param vertical 垂直度
	 */
	public void addLabelTop(int vertical) {
		if (vertical > 120) {
			vertical = 120;
		}

		if (vertical < -120) {
			vertical = -120;
		}
		addStrToCommand("^LT" + vertical + "\r\n");
	}

	/**
	 * 重复打印
	 *
	 * @param codeMark 标识
	 */
	public void addRePrint(CodeMark codeMark) {
		addStrToCommand("^JZ" + codeMark.getValue() + "\r\n");
	}

	/**
	 * 反向打印设定
	 *
	 * @param codeMark
	 */
	public void addReversePrint(CodeMark codeMark) {
		addStrToCommand("^LR" + codeMark.getValue() + "\r\n");

	}

	/**
	 * 标签宽度设定.
	 *
	 * @param width 宽度,具体因打印机而定.
	 */
	public void addLabelWidth(int width) {
		addStrToCommand("^PW" + width + "\r\n");
	}

	/**
	 * 标签长度
	 */
	public void addLabelLength(int length) {
		addStrToCommand("^LL" + length + "\r\n");
	}

	/**
	 * 画一个方框.
	 *
	 * @param x         X轴坐标
	 * @param y         Y轴坐标(等同于FO)
	 * @param width     方框宽度
	 * @param height    方框高度
	 * @param thickness 边线宽度
	 */
	public void addBox(int x, int y, int width, int height, int thickness) {
		addStrToCommand("^FO" + x + "," + y + "^GB" + width + "," + height + "," + thickness + "^FS\r\n");
	}

	/**
	 * 保存添加图片，ZPL 命令会为使用十六进制数据进行 ASCII 格式化的图形文件分配一个文件名和存储位置 上传图片时，可能需要您定义打印区域、设置源图形的任何缩放、切换黑色和白色、绘制镜像图像或者反转打印。
	 *
	 * @param multiBitmap
	 */
	public void addDownloadBitmap(Bitmap multiBitmap, String pathName, int nWidth) {
		// An unusable bitmap is only logged; nothing is added to the buffer and no exception
		// reaches the caller.
		if (multiBitmap == null || multiBitmap.isRecycled() || multiBitmap.getWidth() < 1 || multiBitmap
				.getHeight() < 1) {
			if (multiBitmap == null) {
				Log.e(TAG, "bitmap can not be null", new NullPointerException());
			} else if (multiBitmap.isRecycled()) {
				Log.e(TAG, "bitmap is recycled", new IllegalStateException());
			} else {
				Log.e(TAG, "bitmap width or height canot be less than 1", new IllegalStateException());
			}
			return;
		}

		// Width is rounded up to whole bytes, e.g. 380 becomes 384, so nWidth / 8 below is exact.
		nWidth = (nWidth + 7) / 8 * 8;
		// Height keeps the aspect ratio. Multiplying before dividing keeps precision, e.g. a
		// 200x100 bitmap at width 384 gives 192.
		int nHeight = multiBitmap.getHeight() * nWidth / multiBitmap.getWidth();

		Bitmap bitmap = GpUtils.toGrayscale(multiBitmap);
		bitmap = GpUtils.resizeImage(bitmap, nWidth, nHeight);

		byte[] data = BitmapUtils.getCompressedBinaryzationBytes(bitmap, true);
		String hexString = toHexString1(data);
		// data.length is the byte count, while hexString has two characters per byte. An empty
		// name falls back to Test.GRF, which printDownloadBitmap must then use as imgName.
		addStrToCommand(
				"~DG" + (TextUtils.isEmpty(pathName) ? "Test.GRF" : pathName) + "," + data.length + "," + nWidth / 8 + "," + hexString + "\r\n");
	}

	/***
	 * 打印保存的图片，ZPL 命令会允许您复制任何使用 ^DG 命令进行存储的图形格式。 在当前的打印格式中，通用图形格式 (GRF)
	 * 使用十六进制值来定义将复制的图像。此过程类似于使用位图字体打印文本。
	 *
	 * @param x             打印原点
	 * @param y             打印原点
	 * @param imgName       打印名称
	 * @param graphicWidth  X 方向放大倍数
	 * @param graphicHeight Y 方向放大倍数
	 */
	public void printDownloadBitmap(int x, int y, String imgName, int graphicWidth, int graphicHeight) {
		addStrToCommand("^Fo" + x + "," + y + "^XG" + imgName + "," + graphicWidth + "," + graphicHeight + "^FS\r\n");
	}

	public String toHexString1(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString2(b[i]));
		}
		return buffer.toString();
	}

	public String toHexString2(byte b) {
		// Masking with 0xFF stops negative bytes from sign-extending, so -1 gives "FF". Single
		// digits are padded, e.g. 10 gives "0A".
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1) {
			return "0" + s.toUpperCase();
		} else {
			return s.toUpperCase();
		}
	}

	/**
	 * begin true leaves out ^XA. The byte count is written twice, then bytes per row; the trailing
	 * comma is where the row data starts.
	 */
	private String getBodyHeader(int x, int y, boolean begin, int width, int length) {
		StringBuffer buf = new StringBuffer();
		if (!begin) {
			buf.append("^XA");
		}
		buf.append("^FO").append(x).append(",").append(y).append("^GFA").append(",").append(length)
				.append(",").append(length).append(",").append(width).append(",");
		return buf.toString();
	}

	/**
	 * 缩放图片
	 *
	 * @param p_width  宽度
	 * @param p_height 高度
	 * @param img      图片
	 * @return
	 */
	protected ZebraImageInternal scaleImage(int p_width, int p_height, ZebraImageInternal img) {
		img.scaleImage(p_width, p_height);
		return img;
	}

	/**
	 * 打印图片.
	 *
	 * @param zebraImageI
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param hasHeaderFormat
	 */
	public void printImage(final ZebraImageI zebraImageI, final int x, final int y, final int width, final int height, final boolean hasHeaderFormat) {

		// The argument must be a ZebraImageInternal; any other ZebraImageI fails here with a
		// ClassCastException.
		ZebraImageInternal zebraImageInternal = (ZebraImageInternal) zebraImageI;

		// scaleImage returns the same instance it was given, after calling its scaleImage.
		ZebraImageInternal scaledImage = scaleImage(width, height, zebraImageInternal);

		/* 为 ZPL GFA 命令创建位图字符串，l = n x m */
		final int realLineWidth = (scaledImage.getWidth() + 7) / 8;
		// Byte total for the header, e.g. a 100-pixel-wide image gives 13 bytes per row, and 50
		// rows give 650. It must match what getDitheredImage emits, which uses the same rounding.
		final int length = realLineWidth * scaledImage.getHeight();

		// With hasHeaderFormat true, the caller has opened the format with ^XA and closes it. With
		// false, this call emits its own ^XA here and ^XZ after the data.
		String header = getBodyHeader(x, y, hasHeaderFormat, realLineWidth, length);
		header = ZPLUtilities.replaceAllWithInternalCharacters(header);
		addStrToCommand(header);

		// Row data must follow the header directly, and any closing ^XZ must come after it.
		getDitheredImage(scaledImage);

		if (!hasHeaderFormat) {
			//手动添加结束符
			String xz = ZPLUtilities.decorateWithFormatPrefix("^XZ");
			addStrToCommand(xz);
		}
	}
	//<editor-fold desc="bitmap 转黑白点">

	/**
	 * 获取抖动图像.
	 *
	 * @param zebraImage
	 */
	public void getDitheredImage(final ZebraImageInternal zebraImage) {
		getDitheredImage(zebraImage.getWidth(), zebraImage.getHeight(), zebraImage);
	}

	/**
	 * 图片转点阵（误差扩散抖动），每行结果作为用户命令添加。
	 *
	 * @param imgWidth   图片宽度
	 * @param imgHeight  图片高度
	 * @param zebraImage 图片
	 */
	protected void getDitheredImage(final int imgWidth, final int imgHeight, final ZebraImageInternal zebraImage) {
		// Two row buffers slide down the image. toprow is the row being quantised, and row is the
		// next one, which collects diffused error before its own turn.
		int[] toprow = zebraImage.getRow(0);
		int[] row = zebraImage.getRow(1);

		final int mod8 = imgWidth % 8;
		final int realLineWidth = imgWidth / 8 + (mod8 == 0 ? 0 : 1);
		int col = 0;
		int rowIndex = 0;
		final byte[] newRowArr = new byte[realLineWidth];
		int b = 0;
		int c = 0;

		// Only the first row is converted up front; later rows are converted pixel by pixel inside
		// the loop.
		for (col = 0; col < imgWidth; ++col) {
			// get toprow grayscale
			toprow[col] = convertByteToGrayscale(toprow[col]);
		}

		for (rowIndex = 0; rowIndex < imgHeight; ++rowIndex) {
			// emit row with 8 cols / byte

			for (b = 0; b < newRowArr.length; ++b) {
				// The row buffer is reused and bits are only ever ORed in, so it has to be cleared
				// first.
				newRowArr[b] = 0;
			}

			b = 0;
			c = 0x80;
			for (col = 0; col < imgWidth; ++col) {
				// c masks the current column inside its byte, starting at the high bit. For
				// example, col 10 lands in byte 1 with mask 0x20.
				if ((col % 8) == 0) {
					c = 0x80;
				}

				// extract top row grayscale
				int current_color = toprow[col];

				// 灰度不低于 128 时量化为 0xff，否则量化为 0 并置位（黑点）
				b = col >> 3;
				// Pixels below 128 are black and set their bit; lighter ones leave it 0. The error
				// is signed: 100 quantises to 0 with error +100, and 200 quantises to 255 with error
				// -55.
				int quantized = current_color >= 128 ? 0xff : 0x00;
				newRowArr[b] |= (c & ~quantized);

				// compute quant_error
				int quant_error = current_color - quantized;

				// if we're not on the rightmost col
				if (col < imgWidth - 1) {
					// Capture right neighbor and add error to current pixel
					toprow[col + 1] += quant_error * 7 / 16;
				}

				// if we're not on the row or col 0...
				if (col > 0 && rowIndex < imgHeight - 1) {
					// Error is spread 7/16 to the right, 3/16 lower left, 5/16 below and 1/16
					// lower right, the Floyd–Steinberg split. Integer division truncates toward
					// zero, so very small errors are lost. Diffused values can leave 0..255; the
					// threshold still applies.
					row[col - 1] += quant_error * 3 / 16;
				}

				// if we're not on the bottom row...
				if (rowIndex < imgHeight - 1) {
					// Each pixel of the next row must be converted to gray exactly once, and
					// before any error is added to it, because the conversion reads packed RGB
					// channels. Column 0 is converted here. Every other column is converted one
					// step earlier as the lower-right neighbour, so it is already gray when the
					// 3/16 and 5/16 shares reach it.
					if (col == 0) {
						row[col] = convertByteToGrayscale(row[col]);
					}

					row[col] += quant_error * 5 / 16;
				}

				// if we're not on the bottom row or the rightmost col
				if (rowIndex < imgHeight - 1 && col < imgWidth - 1) {
					// Add error to lower right neighbor
					int col1 = col + 1;
					// Converting before the 1/16 share keeps that order. Moving the conversion
					// after any addition would mix error into the colour channels.
					row[col1] = convertByteToGrayscale(row[col1]);
					row[col1] += quant_error * 1 / 16;
				}

				c >>>= 1;
			}

			// emit the new row as ASCII hex, as ^GFA expects; the padding bits right of the image
			// stay clear (white)
			addStrToCommand(toHexString1(newRowArr));

			// The next row, already carrying its share of error, becomes the row to quantise, and
			// a fresh row is fetched to receive error.
			toprow = row;
			row = zebraImage.getRow(rowIndex + 2);
		}
	}

	/**
	 * 转灰阶
	 *
	 * @param c
	 * @return
	 */
	private static int convertByteToGrayscale(final int c) {
		// Alpha is ignored. The weights sum to 100, so white maps to 255. For example, 0xFF8000
		// gives (30*255 + 59*128)/100 = 152.
		final int r = (c & 0x00ff0000) >>> 16;
		final int g = (c & 0x0000ff00) >>> 8;
		final int b = (c & 0x000000ff);

		final int Y = (30 * r + 59 * g + 11 * b) / 100;
		return Y > 255 ? 255 : Y < 0 ? 0 : Y;
	}
	//</editor-fold>

	/**
	 * PrintCompleteTest
	 */
	public void addSelfTest() {
		addStrToCommand("~WC\r\n");
	}

	/**
	 * Every fixed command passes through here and is encoded as GB18030, so Chinese text in field
	 * data reaches the printer in that encoding. An empty string adds nothing.
	 */
	private void addStrToCommand(String asciiStr) {
		if (!asciiStr.equals("")) {
			byte[] bs = null;
			try {
				bs = asciiStr.getBytes("GB18030");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < bs.length; i++) {
				Command.add(bs[i]);
			}
		}
	}

	/**
	 * 添加用户命令.
	 *
	 * @param command
	 */
	public void addUserCommand(byte[] command) {
		// A null array is ignored; bytes are appended as given, with no encoding.
		if (command != null) {
			for (int i = 0; i < command.length; i++) {
				Command.add(command[i]);
			}
		}
	}

	/**
	 * 添加用户字符串命令
	 *
	 * @param userCommand
	 */
	public void addUserCommand(String userCommand) {
		if (!TextUtils.isEmpty(userCommand)) {
			try {
				byte[] bs = userCommand.getBytes("GB18030");
				for (int i = 0; i < bs.length; i++) {
					Command.add(bs[i]);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the buffer itself, not a copy, so later add calls keep growing what the caller
	 * holds. Nothing in this class empties it.
	 */
	public Vector < Byte > getCommand() {
		return Command;
	}

	/**
	 * 添加用户命令
	 *
	 * @param userCommand
	 * @param charset
	 * @throws UnsupportedEncodingException
	 */
	public void addUserCommand(String userCommand, String charset) throws UnsupportedEncodingException {
		if (!TextUtils.isEmpty(userCommand)) {
			// Unlike the other string overload, an unsupported charset is thrown to the caller,
			// and nothing is appended in that case.
			byte[] bs = userCommand.getBytes(charset);
			for (int i = 0; i < bs.length; i++) {
				Command.add(bs[i]);
			}
		}
	}

	public enum EC {
		EC_1(1),
		EC(2),
		EC_3(3),
		EC_4(4),
		EC_5(5),
		EC_6(6),
		EC_7(7),
		EC_8(8);

		EC(int value) {
			this.value = value;
		}

		private final int value;

		public int getValue() {
			return value;
		}
	}

	public enum Scale {
		SCALE_1(1),
		SCALE_2(2),
		SCALE_3(3),
		SCALE_4(4),
		SCALE_5(5),
		SCALE_6(6),
		SCALE_7(7),
		SCALE_8(8),
		SCALE_9(9),
		SCALE_10(10);

		Scale(int value) {
			this.value = value;
		}

		private final int value;

		public int getValue() {
			return value;
		}
	}

	public enum StartCharacter {
		A("A"),
		B("B"),
		C("C"),
		D("D"),
		E("E"),
		N("N"),
		T("T"),
		STAR("*");

		StartCharacter(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum Code128Mode {
		N("N"),
		U("U"),
		A("A"),
		D("D");

		Code128Mode(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum Mode {

		Mode_A("A"),
		Mode_0("0"),
		Mode_1("1"),
		Mode_2("2"),
		Mode_3("3"),
		Mode_4("4"),
		Mode_5("5");

		Mode(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum Identifier {
		N("N"),
		A("A"),
		B("B");

		Identifier(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum Orientation {
		Orientation_N("N"),
		Orientation_I("I");

		Orientation(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum CodeMark {
		Mark_N("N"),
		Mark_Y("Y");

		CodeMark(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum PrintMode {
		PrintMode_T("T"),
		PrintMode_P("P"),
		PrintMode_R("R"),
		PrintMode_A("A"),
		PrintMode_C("C"),
		PrintMode_D("D"),
		PrintMode_F("F"),
		PrintMode_L("L"),
		PrintMode_U("U"),
		PrintMode_K("K");

		PrintMode(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum MediaType {
		MediaType_T("T"),
		MediaType_D("D");

		MediaType(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum PageType {
		/**
		 * 归位
		 */
		PageType_N("N"),
		/**
		 * 页面检测
		 */
		PageType_Y("Y"),
		/**
		 * 全
		 */
		PageType_W("W"),
		/**
		 * 允许手动设置
		 */
		PageType_M("M"),
		/**
		 * 自动调节
		 */
		PageType_A("A");

		private final String value;

		PageType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum Darkness {
		Darkness_0("0"),
		Darkness_1("1"),
		Darkness_2("2"),
		Darkness_3("3"),
		Darkness_4("4"),
		Darkness_5("5"),
		Darkness_6("6"),
		Darkness_7("7"),
		Darkness_8("8"),
		Darkness_9("9"),
		Darkness_10("10"),
		Darkness_11("11"),
		Darkness_12("12"),
		Darkness_13("13"),
		Darkness_14("14"),
		Darkness_15("15"),
		Darkness_16("16"),
		Darkness_17("17"),
		Darkness_18("18"),
		Darkness_19("19"),
		Darkness_20("20"),
		Darkness_21("21"),
		Darkness_22("22"),
		Darkness_23("23"),
		Darkness_24("24"),
		Darkness_25("25"),
		Darkness_26("26"),
		Darkness_27("27"),
		Darkness_28("28"),
		Darkness_29("29"),
		Darkness_30("30");

		Darkness(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	public enum Speed {
		SPEED_2("2"),
		SPEED_3("3"),
		SPEED_4("4"),
		SPEED_5("5"),
		SPEED_6("6"),
		SPEED_7("7"),
		SPEED_8("8");

		Speed(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	/**
	 * 对齐方式
	 */
	public enum Align {
		/**
		 * 靠左显示
		 */
		Align_0("0"),
		/**
		 * 靠右显示
		 */
		Align_1("1"),
		/**
		 * 自动显示（默认）
		 */
		Align_2("2");

		Align(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	/**
	 * 打印方向
	 */
	public enum Rotation {
		/**
		 * 初始方向
		 */
		ROTATION_0("N"),
		/**
		 * 顺时针旋转90°
		 */
		ROTATION_90("R"),
		/**
		 * 旋转180°
		 */
		ROTATION_180("I"),
		/**
		 * 旋转270°
		 */
		ROTATION_270("B");

		Rotation(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}

	/**
	 * 字库.具体参数参照ZPL CAN文件.
	 */
	public enum Font {
		FONT_A("^AA"),
		FONT_B("^AB"),
		FONT_C("^AC"),
		FONT_D("^AD"),
		FONT_E("^AE"),
		FONT_F("^AF"),
		FONT_G("^AG"),
		FONT_H("^AH"),
		FONT_BI("^AI"),
		FONT_J("^AJ"),
		FONT_K("^AK"),
		FONT_L("^AL"),
		FONT_M("^AM"),
		FONT_N("^AN"),
		FONT_O("^AO"),
		FONT_P("^AP"),
		FONT_Q("^AQ"),
		FONT_R("^AR"),
		FONT_S("^AS"),
		FONT_T("^AT"),
		FONT_U("^AU"),
		FONT_V("^AV"),
		FONT_W("^AW"),
		FONT_X("^AX"),
		FONT_Y("^AY"),
		FONT_Z("^AZ"),
		FONT_0("^A0"),
		FONT_1("^A1"),
		FONT_2("^A2"),
		FONT_3("^A3"),
		FONT_4("^A4"),
		FONT_5("^A5"),
		FONT_6("^A6"),
		FONT_7("^A7"),
		FONT_8("^A8"),
		FONT_9("^A9");

		Font(String value) {
			this.value = value;
		}

		private final String value;

		public String getValue() {
			return value;
		}
	}
}
