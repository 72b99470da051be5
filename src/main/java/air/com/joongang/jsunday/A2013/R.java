package air.com.joongang.jsunday.A2013;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class styleable {
		/** Attributes that can be used with a AppTheme.
           <p> Includes the following attributes:
           <p><table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AppTheme_progressBarStyle air.com.joongang.jsunday.A2013:progressBarStyle}</code></td><td></td></tr>
           </table>
           @see #AppTheme_progressBarStyle
         */
        public static final int[] AppTheme = {
			0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link air.com.joongang.jsunday.A2013.R.attr#progressBarStyle}
          attribute's value can be found in the {@link #AppTheme} array.


          @attr name air.com.joongang.jsunday.A2013:progressBarStyle
        */
        public static final int AppTheme_progressBarStyle = 0;
        /**
         * <p>Attributes that can be used with a CoverGridView.
        <p>Includes the following attributes:
        <p><table>
        <colgroup align="left" />
        <colgroup align="left" />
        <tr><th>Attribute</th><th>Description</th></tr>
        <tr><td><code>{@link #CoverGridView_android_horizontalSpacing android:horizontalSpacing}</code></td><td>Defines the default horizontal spacing between columns.</td></tr>
        <tr><td><code>{@link #CoverGridView_android_verticalSpacing android:verticalSpacing}</code></td><td>Defines the default vertical spacing between rows.</td></tr>
        </table>
        @see #CoverGridView_android_horizontalSpacing
        @see #CoverGridView_android_verticalSpacing
         */
		public static final int[] CoverGridView = {
			0x01010114, 0x01010115
		};
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#horizontalSpacing}
		 * attribute's value can be found in the {@link #CoverGridView} array.
		 * @attr name android:horizontalSpacing
		 */
		public static final int CoverGridView_android_horizontalSpacing = 0;
		/**
		 * <p>This symbol is the offset where the {@link android.R.attr#verticalSpacing}
		 * attribute's value can be found in the {@link #CoverGridView} array.
		 * @attr name android:verticalSpacing
		 */
		public static final int CoverGridView_android_verticalSpacing = 1;

		public static final int[] CoverTextView = {
			0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005
		};
		public static final int CoverTextView_darkColor = 3;
		public static final int CoverTextView_defaultColor = 1;
		public static final int CoverTextView_font = 0;
		public static final int CoverTextView_highlightColor = 2;

		public static final int[] CoverView = {
			0x7f010001
		};
		public static final int CoverView_selector = 0;

        /**
         * <p>Attributes that can be used with a ProgressBar.
         *
         * <p>Includes the following attributes:</p>
         *
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         *
         * <tr><td><code>{@link #ProgressBar_max air.com.joongang.jsunday.A2013:max}</code></td><td>Defines the maximum
         * value the progress can take.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_progress air.com.joongang.jsunday.A2013:progress}</code></td><td>Defines the default
         * progress value, between 0 and max.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_secondaryProgress air.com.joongang.jsunday.A2013:secondaryProgress}</code></td>
         * <td>Defines a secondary progress value, between 0 and max.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_indeterminate air.com.joongang.jsunday.A2013:indeterminate}</code></td>
         * <td>Whether the progress bar is indeterminate.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_indeterminateOnly air.com.joongang.jsunday.A2013:indeterminateOnly}</code></td>
         * <td>Whether the progress bar can be in indeterminate mode only.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_indeterminateDrawable
         * air.com.joongang.jsunday.A2013:indeterminateDrawable}</code></td><td>Drawable used when the progress bar is in
         * indeterminate mode.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_progressDrawable
         * air.com.joongang.jsunday.A2013:progressDrawable}</code></td><td>Drawable used for the progress mode.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_indeterminateDuration
         * air.com.joongang.jsunday.A2013:indeterminateDuration}</code></td><td>Defines the duration of the indeterminate
         * animation.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_indeterminateBehavior
         * air.com.joongang.jsunday.A2013:indeterminateBehavior}</code></td><td>Defines the behavior of the indeterminate
         * animation.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_minWidth
         * air.com.joongang.jsunday.A2013:minWidth}</code></td><td>Defines the minimum width for the progress bar.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_maxWidth
         * air.com.joongang.jsunday.A2013:maxWidth}</code></td><td>Defines the maximum width for the progress bar.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_minHeight
         * air.com.joongang.jsunday.A2013:minHeight}</code></td><td>Defines the minimum height for the progress bar.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_maxHeight
         * air.com.joongang.jsunday.A2013:maxHeight}</code></td><td>Defines the maximum height for the progress bar.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_interpolator
         * air.com.joongang.jsunday.A2013:interpolator}</code></td><td>Defines the interpolator used to smooth the animation
         * movement in time.</td></tr>
         *
         * <tr><td><code>{@link #ProgressBar_mirrorForRtl
         * air.com.joongang.jsunday.A2013:mirrorForRtl}</code></td><td>Defines if the associated drawables need to be
         * mirrored when switching to RTL.</td></tr>
         * </table>
         *
         * @see #ProgressBar_max
         * @see #ProgressBar_progress
         * @see #ProgressBar_secondaryProgress
         * @see #ProgressBar_indeterminate
         * @see #ProgressBar_indeterminateOnly
         * @see #ProgressBar_indeterminateDrawable
         * @see #ProgressBar_progressDrawable
         * @see #ProgressBar_indeterminateDuration
         * @see #ProgressBar_indeterminateBehavior
         * @see #ProgressBar_minWidth
         * @see #ProgressBar_maxWidth
         * @see #ProgressBar_minHeight
         * @see #ProgressBar_maxHeight
         * @see #ProgressBar_interpolator
         * @see #ProgressBar_mirrorForRtl
         */
        public static final int[] ProgressBar = {
			0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
			0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
			0x7f010012, 0x7f010013, 0x7f010014
        };
        /**
         * <p>Defines the maximum value the progress can take.
         * @attr name air.com.joongang.jsunday.A2013:max
         */
        public static final int ProgressBar_max = 0;
        /**
         * <p>Defines the default progress value, between 0 and max.
         * @attr name air.com.joongang.jsunday.A2013:progress
         */
        public static final int ProgressBar_progress = 1;
        /**
         * <p>Defines a secondary progress value, between 0 and max.
         * @attr name air.com.joongang.jsunday.A2013:secondaryProgress
         */
        public static final int ProgressBar_secondaryProgress = 2;
        /**
         * <p>Whether the progress bar is indeterminate.
         * @attr name air.com.joongang.jsunday.A2013:indeterminate
         */
        public static final int ProgressBar_indeterminate = 3;
        /**
         * <p>Whether the progress bar can be in indeterminate mode only.
         * @attr name air.com.joongang.jsunday.A2013:indeterminateOnly
         */
        public static final int ProgressBar_indeterminateOnly = 4;
        /**
         * <p>Drawable used when the progress bar is in indeterminate mode.
         * @attr name air.com.joongang.jsunday.A2013:indeterminateDrawable
         */
        public static final int ProgressBar_indeterminateDrawable = 5;
        /**
         * <p>Drawable used for the progress mode.
         * @attr name air.com.joongang.jsunday.A2013:progressDrawable
         */
        public static final int ProgressBar_progressDrawable = 6;
        /**
         * <p>Defines the duration of the indeterminate animation.
         * @attr name air.com.joongang.jsunday.A2013:indeterminateDuration
         */
        public static final int ProgressBar_indeterminateDuration = 7;
        /**
         * <p>Defines the behavior of the indeterminate animation.
         * @attr name air.com.joongang.jsunday.A2013:indeterminateBehavior
         */
        public static final int ProgressBar_indeterminateBehavior = 8;
        /**
         * <p>Defines the minimum width for the progress bar.
         * @attr name air.com.joongang.jsunday.A2013:minWidth
         */
        public static final int ProgressBar_minWidth = 9;
        /**
         * <p>Defines the maximum width for the progress bar.
         * @attr name air.com.joongang.jsunday.A2013:maxWidth
         */
        public static final int ProgressBar_maxWidth = 10;
        /**
         * <p>Defines the minimum height for the progress bar.
         * @attr name air.com.joongang.jsunday.A2013:minHeight
         */
        public static final int ProgressBar_minHeight = 11;
        /**
         * <p>Defines the maximum height for the progress bar.
         * @attr name air.com.joongang.jsunday.A2013:maxHeight
         */
        public static final int ProgressBar_maxHeight = 12;
        /**
         * <p>Defines the interpolator used to smooth the animation movement in time.
         * @attr name air.com.joongang.jsunday.A2013:interpolator
         */
        public static final int ProgressBar_interpolator = 13;
        /**
         * <p>Defines if the associated drawables need to be mirrored when switching to RTL.
         * @attr name air.com.joongang.jsunday.A2013:mirrorForRtl
         */
        public static final int ProgressBar_mirrorForRtl = 14;
	};
};
