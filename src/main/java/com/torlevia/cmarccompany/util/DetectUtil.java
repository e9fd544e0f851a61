/*
 * Declares integer constants for sticker and label data: start and end sequence values and data
 * sizes, each paired with a PREV variant, plus a PREV total length. The sticker and label values
 * are equal pair by pair.
 */
package com.torlevia.cmarccompany.util;

/**
 * Detect 안드로이드 유틸
 *
 */

public class DetectUtil {

	public static final int ENDSTICKERSEQ = 54;
	public static final int PREVENDSTICKERSEQ = 52;
	public static final int STARTSTICKERSEQ = 0;
	public static final int PREVSTARTSTICKERSEQ = 4;
	public static final int STICKERDATASIZE = 54;
	public static final int PREVSTICKERDATASIZE = 48;

	public static final int ENDLABELSEQ = 54;
	public static final int PREVENDLABELSEQ = 52;
	public static final int STARTLABELSEQ = 0;
	public static final int PREVSTARTLABELSEQ = 4;
	public static final int LABELDATASIZE = 54;
	public static final int PREVLABELDATASIZE = 48;

	public static final int PREV_TOTALDATALENGTH = 144;

}
