package com.xw.repo;

/**
 * Generated resource id constants.
 */
public final class R {
	public static final class drawable {
		public static final int x_et_svg_ic_clear_24dp = 2131165372;
		public static final int x_et_svg_ic_hide_password_24dp = 2131165373;
		public static final int x_et_svg_ic_show_password_24dp = 2131165374;
	}

	public static final class styleable {
		/**
		 * Attribute ids for the XEditText styleable. The index constants below point into this
		 * array, so their order must match it.
		 */
		public static final int[] XEditText = { 2130903460, 2130903461,
				2130903462, 2130903463, 2130903464, 2130903465, 2130903466,
				2130903467 };
		/**
		 * These are array indices, not resource ids.
		 */
		public static final int XEditText_x_clearDrawable = 0;
		public static final int XEditText_x_disableClear = 1;
		public static final int XEditText_x_disableEmoji = 2;
		public static final int XEditText_x_hidePwdDrawable = 3;
		public static final int XEditText_x_pattern = 4;
		public static final int XEditText_x_separator = 5;
		public static final int XEditText_x_showPwdDrawable = 6;
		public static final int XEditText_x_togglePwdDrawableEnable = 7;
	}
}
