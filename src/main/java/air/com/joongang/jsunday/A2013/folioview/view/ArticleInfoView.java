package air.com.joongang.jsunday.A2013.folioview.view;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import javax.inject.Inject;

/**
 * Stands in for an article whose content is not loaded yet: its table-of-contents thumbnail,
 * while the article is next to the one in view, over its kicker and title.
 */
public class ArticleInfoView extends View
{
	@Inject
	BitmapFactory _bitmapFactory;

	private final Paint _titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint _kickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect _thumbnailRect = new Rect();
	private Article _article = null;
	private RefCountedBitmap _thumbnail = null;

	public ArticleInfoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Injection fills _bitmapFactory, so it has to run before any thumbnail can be loaded.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		float density = getResources().getDisplayMetrics().density;
		_titlePaint.setColor(Color.DKGRAY);
		_titlePaint.setTextAlign(Paint.Align.CENTER);
		// Text sizes are in dp scaled by density: at density 2, 24 dp is 48 px and 16 dp is 32 px.
		_titlePaint.setTextSize(24 * density);
		_kickerPaint.setColor(Color.GRAY);
		_kickerPaint.setTextAlign(Paint.Align.CENTER);
		_kickerPaint.setTextSize(16 * density);
	}

	public void setArticle(Article article)
	{
		_article = article;
		invalidate();
	}

	/**
	 * Loads the thumbnail for the article in view and its neighbours, and lets it go further
	 * away.
	 */
	public void setDistanceFromFocusArticle(int distance)
	{
		// Only the focused article (0) and its immediate neighbours (±1) hold a thumbnail, which
		// bounds how many bitmaps stay decoded.
		if (Math.abs(distance) <= 1)
			loadThumbnail();
		else
			releaseThumbnail();
	}

	/**
	 * Lets go of the thumbnail; the view is no longer shown.
	 */
	public void removeContent()
	{
		releaseThumbnail();
		// Later distance changes load nothing until setArticle gives the view an article again.
		_article = null;
	}

	private void loadThumbnail()
	{
		// Already loaded, or nothing to load: repeated calls keep a single reference.
		if (_thumbnail != null || _article == null)
			return;

		Uri thumbnail = _article.getTocThumbnail();
		if (thumbnail != null)
		{
			_thumbnail = _bitmapFactory.decodeFile(thumbnail.getPath());
			invalidate();
		}
	}

	private void releaseThumbnail()
	{
		if (_thumbnail != null)
		{
			// Drops this view's reference to the counted bitmap; the field is cleared so it is
			// neither drawn nor released twice.
			_thumbnail.release();
			_thumbnail = null;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (_article == null)
			return;

		int width = getWidth();
		int height = getHeight();
		float textTop = height / 2f;
		Bitmap bitmap = _thumbnail != null ? _thumbnail.getBitmap() : null;
		if (bitmap != null)
		{
			// The thumbnail takes up to half the view, centred above the text.
			float scale = Math.min(width * 0.5f / bitmap.getWidth(), height * 0.5f / bitmap.getHeight());
			// For a 200x300 bitmap in a 400x800 view: scale is min(1, 1.33) = 1, so it is drawn
			// 200x300 at left 100, top 200.
			int thumbnailWidth = Math.round(bitmap.getWidth() * scale);
			int thumbnailHeight = Math.round(bitmap.getHeight() * scale);
			int left = (width - thumbnailWidth) / 2;
			int top = height / 4;
			_thumbnailRect.set(left, top, left + thumbnailWidth, top + thumbnailHeight);
			canvas.drawBitmap(bitmap, null, _thumbnailRect, null);
			// Text starts two kicker heights below the thumbnail; without one the kicker baseline
			// is at mid-height.
			textTop = _thumbnailRect.bottom + _kickerPaint.getTextSize() * 2;
		}

		String kicker = _article.getKicker();
		if (kicker != null)
			canvas.drawText(kicker, width / 2f, textTop, _kickerPaint);
		String title = _article.getTitle();
		if (title != null)
			canvas.drawText(title, width / 2f, textTop + _titlePaint.getTextSize() * 1.5f, _titlePaint);
	}
}
