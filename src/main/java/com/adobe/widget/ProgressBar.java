package com.adobe.widget;

import air.com.joongang.jsunday.A2013.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A progress bar styled through the app's own attributes (R.styleable.ProgressBar, default style
 * from the theme's progressBarStyle). Determinate, it shows progress out of max as the level of
 * the progress drawable (of its progress and secondaryProgress layers when it has them).
 * Indeterminate, it runs the indeterminate drawable's level from 0 to full over and over.
 */
public class ProgressBar extends View {

	/**
	 * The indeterminateBehavior values: start again from empty, or run back down.
	 */
	private static final int BEHAVIOR_REPEAT = 1;
	private static final int BEHAVIOR_CYCLE = 2;

	/**
	 * A drawable's full level.
	 */
	private static final int MAX_LEVEL = 10000;

	private final int _max;
	private int _progress;
	private final int _secondaryProgress;
	private boolean _indeterminate;
	private final boolean _indeterminateOnly;
	private final Drawable _indeterminateDrawable;
	private final Drawable _progressDrawable;
	private final int _indeterminateDuration;
	private final int _indeterminateBehavior;
	private final int _minWidth;
	private final int _maxWidth;
	private final int _minHeight;
	private final int _maxHeight;
	private final Interpolator _interpolator;
	private final boolean _mirrorForRtl;

	/**
	 * Start of the indeterminate animation, in animation time.
	 */
	private long _animationStart;

	public ProgressBar(Context context) {
		this(context, null);
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.progressBarStyle);
	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyleAttr, 0);
		// _max must be set before the next two lines, because clamp() reads it; the floor of 0
		// keeps clamp's range and toLevel's divisor non-negative.
		_max = Math.max(0, a.getInt(R.styleable.ProgressBar_max, 100));
		_progress = clamp(a.getInt(R.styleable.ProgressBar_progress, 0));
		_secondaryProgress = clamp(a.getInt(R.styleable.ProgressBar_secondaryProgress, 0));
		_indeterminateOnly = a.getBoolean(R.styleable.ProgressBar_indeterminateOnly, false);
		// A bar that is indeterminate only starts indeterminate whatever the indeterminate
		// attribute says.
		_indeterminate = _indeterminateOnly || a.getBoolean(R.styleable.ProgressBar_indeterminate, false);
		_indeterminateDrawable = a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable);
		_progressDrawable = a.getDrawable(R.styleable.ProgressBar_progressDrawable);
		// A duration below 1 ms would divide by zero when the animation is drawn.
		_indeterminateDuration = Math.max(1, a.getInt(R.styleable.ProgressBar_indeterminateDuration, 4000));
		_indeterminateBehavior = a.getInt(R.styleable.ProgressBar_indeterminateBehavior, BEHAVIOR_REPEAT);
		_minWidth = a.getDimensionPixelSize(R.styleable.ProgressBar_minWidth, 0);
		// Integer.MAX_VALUE leaves the size unbounded above when no max is styled.
		_maxWidth = a.getDimensionPixelSize(R.styleable.ProgressBar_maxWidth, Integer.MAX_VALUE);
		_minHeight = a.getDimensionPixelSize(R.styleable.ProgressBar_minHeight, 0);
		_maxHeight = a.getDimensionPixelSize(R.styleable.ProgressBar_maxHeight, Integer.MAX_VALUE);
		int interpolatorId = a.getResourceId(R.styleable.ProgressBar_interpolator, 0);
		// With no interpolator styled, the level grows evenly with elapsed time.
		_interpolator = interpolatorId != 0 ? AnimationUtils.loadInterpolator(context, interpolatorId) : new LinearInterpolator();
		_mirrorForRtl = a.getBoolean(R.styleable.ProgressBar_mirrorForRtl, false);
		a.recycle();

		// The callback lets a drawable's own invalidations redraw this view; verifyDrawable must
		// accept both drawables for that to work.
		if (_indeterminateDrawable != null) {
			_indeterminateDrawable.setCallback(this);
		}
		if (_progressDrawable != null) {
			_progressDrawable.setCallback(this);
		}
		_animationStart = AnimationUtils.currentAnimationTimeMillis();
		// Sets the styled progress on the drawable now, so a determinate bar shows it without a
		// setProgress call.
		updateProgressLevels();
	}

	/**
	 * Switches between indeterminate and determinate mode; a bar that is indeterminate only stays
	 * indeterminate.
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (_indeterminateOnly || indeterminate == _indeterminate) {
			return;
		}
		_indeterminate = indeterminate;
		if (indeterminate) {
			// Switching on restarts the animation from level 0 instead of jumping to wherever the
			// old clock would be.
			_animationStart = AnimationUtils.currentAnimationTimeMillis();
		}
		// A new layout is needed because the measured size comes from the current drawable, which
		// the mode picks.
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the progress, kept between 0 and max. It shows while the bar is determinate.
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, e.g. with max 100, 150 becomes 100 and -5 becomes 0.
		progress = clamp(progress);
		if (progress != _progress) {
			_progress = progress;
			updateProgressLevels();
			invalidate();
		}
	}

	private int clamp(int value) {
		return Math.max(0, Math.min(_max, value));
	}

	private Drawable getCurrentDrawable() {
		return _indeterminate ? _indeterminateDrawable : _progressDrawable;
	}

	private void updateProgressLevels() {
		if (_progressDrawable == null) {
			return;
		}
		Drawable progressLayer = null;
		Drawable secondaryLayer = null;
		if (_progressDrawable instanceof LayerDrawable) {
			progressLayer = ((LayerDrawable) _progressDrawable).findDrawableByLayerId(android.R.id.progress);
			secondaryLayer = ((LayerDrawable) _progressDrawable).findDrawableByLayerId(android.R.id.secondaryProgress);
		}
		// Without a progress layer the whole drawable shows the progress.
		(progressLayer != null ? progressLayer : _progressDrawable).setLevel(toLevel(_progress));
		if (secondaryLayer != null) {
			secondaryLayer.setLevel(toLevel(_secondaryProgress));
		}
	}

	private int toLevel(int value) {
		// The multiply is done in long, since value * 10000 overflows an int above 214748. E.g. 25
		// of max 100 gives level 2500; max 0 gives 0.
		return _max > 0 ? (int) ((long) value * MAX_LEVEL / _max) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getCurrentDrawable();
		int width = 0;
		int height = 0;
		if (drawable != null) {
			// A drawable with no intrinsic size reports -1, which the minimum raises to _minWidth.
			width = Math.max(_minWidth, Math.min(_maxWidth, drawable.getIntrinsicWidth()));
			height = Math.max(_minHeight, Math.min(_maxHeight, drawable.getIntrinsicHeight()));
		}
		width += getPaddingLeft() + getPaddingRight();
		height += getPaddingTop() + getPaddingBottom();
		// The parent's measure spec can still override the size wanted here.
		setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bounds start at the origin because onDraw translates by the padding; the floor of 0
		// keeps them valid when the padding exceeds the size.
		int right = Math.max(0, w - getPaddingLeft() - getPaddingRight());
		int bottom = Math.max(0, h - getPaddingTop() - getPaddingBottom());
		if (_indeterminateDrawable != null) {
			_indeterminateDrawable.setBounds(0, 0, right, bottom);
		}
		if (_progressDrawable != null) {
			_progressDrawable.setBounds(0, 0, right, bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getCurrentDrawable();
		if (drawable == null) {
			return;
		}

		if (_indeterminate) {
			long elapsed = AnimationUtils.currentAnimationTimeMillis() - _animationStart;
			// E.g. with a duration of 4000 and 5000 ms elapsed, this is the second pass with
			// fraction 0.25; cycling turns it into 0.75.
			float fraction = (elapsed % _indeterminateDuration) / (float) _indeterminateDuration;
			// Cycling runs every second pass backwards.
			if (_indeterminateBehavior == BEHAVIOR_CYCLE && (elapsed / _indeterminateDuration) % 2 == 1) {
				fraction = 1f - fraction;
			}
			drawable.setLevel((int) (MAX_LEVEL * _interpolator.getInterpolation(fraction)));
		}

		int saveCount = canvas.save();
		// Mirroring moves the origin to the content's right edge and flips x, so the drawable
		// fills leftwards inside the padding.
		if (_mirrorForRtl && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
			canvas.translate(getWidth() - getPaddingRight(), getPaddingTop());
			canvas.scale(-1f, 1f);
		} else {
			canvas.translate(getPaddingLeft(), getPaddingTop());
		}
		drawable.draw(canvas);
		// Restoring keeps the translation and flip from leaking into later drawing on this canvas.
		canvas.restoreToCount(saveCount);

		// The next frame moves the animation on; a bar that is not shown is not drawn, which stops
		// it.
		if (_indeterminate) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();
		// Only stateful drawables take the view's state; the others ignore it.
		if (_indeterminateDrawable != null && _indeterminateDrawable.isStateful()) {
			_indeterminateDrawable.setState(state);
		}
		if (_progressDrawable != null && _progressDrawable.isStateful()) {
			_progressDrawable.setState(state);
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == _indeterminateDrawable || who == _progressDrawable || super.verifyDrawable(who);
	}
}
