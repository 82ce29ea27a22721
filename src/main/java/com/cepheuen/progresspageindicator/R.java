package com.cepheuen.progresspageindicator;

public final class R {
	public static final class attr {
		public static final int dotGap = 2130772124;

		public static final int fillColor = 2130772120;

		public static final int strokeColor = 2130772121;

		public static final int radius = 2130772122;

		public static final int strokeRadius = 2130772123;
	}

	/**
	 * Attributes that can be used with a ProgressPageIndicator.
	 * 
	 * @see #ProgressPageIndicator_dotGap
	 * @see #ProgressPageIndicator_fillColor
	 * @see #ProgressPageIndicator_radius
	 * @see #ProgressPageIndicator_strokeColor
	 * @see #ProgressPageIndicator_strokeRadius
	 */
	public static final class styleable {
		public static final int[] ProgressPageIndicator = { 0x7f010098, 0x7f010099, 0x7f01009a, 0x7f01009b, 0x7f01009c };
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.cepheuen.progresspageindicator.R.attr#dotGap} attribute's
		 * value can be found in the
		 * {@link #ProgressPageIndicator} array.
		 */
		public static final int ProgressPageIndicator_dotGap = 4;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.cepheuen.progresspageindicator.R.attr#fillColor} attribute's
		 * value can be found in the
		 * {@link #ProgressPageIndicator} array.
		 */
		public static final int ProgressPageIndicator_fillColor = 0;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.cepheuen.progresspageindicator.R.attr#radius} attribute's
		 * value can be found in the
		 * {@link #ProgressPageIndicator} array.
		 */
		public static final int ProgressPageIndicator_radius = 2;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.cepheuen.progresspageindicator.R.attr#strokeColor} attribute's
		 * value can be found in the
		 * {@link #ProgressPageIndicator} array.
		 */
		public static final int ProgressPageIndicator_strokeColor = 1;
		/**
		 * <p>
		 * This symbol is the offset where the
		 * {@link com.cepheuen.progresspageindicator.R.attr#strokeRadius} attribute's
		 * value can be found in the
		 * {@link #ProgressPageIndicator} array.
		 */
		public static final int ProgressPageIndicator_strokeRadius = 3;
	};

	public static final class string {
		public static final int app_name = 0x7f080045;
	}
}
