/*
 * Static lookup tables for a five-entry theme set: each array holds one entry per theme, and the
 * same index across all arrays gives one theme's drawables and colours. Callers pick a theme by
 * index, so every array must keep five entries in the same theme order; an index outside 0 to 4
 * throws ArrayIndexOutOfBoundsException.
 */
package talbevan.com.ipcam.ultil;

import libs.ipcam.cameraapp.R;

public class CustomTheme {

	public static int[] BORDER_COLOR = new int[] {
			R.drawable.bg_border_0, R.drawable.bg_border_1,
			R.drawable.bg_border_2, R.drawable.bg_border_3, R.drawable.bg_border_4 };

	public static int[] BG_COLOR_MODE2 = new int[] { R.drawable.bg_color_mode2_0,
			R.drawable.bg_color_mode2_1, R.drawable.bg_color_mode2_2,
			R.drawable.bg_color_mode2_3, R.drawable.bg_color_mode2_4 };
	public static int[] BG_COLOR = new int[] { R.drawable.bg_color0,
			R.drawable.bg_color1, R.drawable.bg_color2, R.drawable.bg_color3,
			R.drawable.bg_color4 };
	public static int[] LABEL_COLOR = new int[] { R.drawable.label0,
			R.drawable.label1, R.drawable.label2, R.drawable.label3,
			R.drawable.label4 };
	public static String[] text_color_label = new String[] { "#494949",
			"#e0e0e0", "#4c4c4c", "#1e1e2f", "#673c19" };
	/**
	 * Colours here and in the other String arrays are #RRGGBB, or, with eight hex digits as in the
	 * fourth entry here, #AARRGGBB with the alpha byte first.
	 */
	public static String[] text_color_button = new String[] { "#464646",
			"#141414", "#f0f0f0", "#d0000000", "#efe1d4" };
	public static String[] text_color_red = new String[] { "#c80000",
			"#c80000", "#ffa0a0", "#b40000", "#ffa0a0" };
	public static int[] BG_Color_Button = new int[] { R.drawable.groupbtn1,
			R.drawable.groupbtn2, R.drawable.groupbtn3, R.drawable.groupbtn4,
			R.drawable.groupbtn5 };
	public static String[] shadow_color = new String[] { "#f4f4f4","#ccffffff",
			"#bf383838", "#aaffffff", "#5f4429" };
	public static String[] add_text_color = new String[] { "#d2d2d2",
			"#969696", "#bebebe", "#b8b8ff", "#f0ddc9" };
	public static String[] bgr_main = new String[] { "#636363", "#303030","#b2b2b2" ,"#39397e","#91673e" };



}
