/*
 * Shows one article row with a thumbnail, kicker and title, and highlights the row while it is
 * checked. setArticle moves the row's change subscription from the old article to the new one and
 * then calls syncWithArticle. syncWithArticle decodes the thumbnail, fills the text views and
 * releases the bitmap it held before. Later changes on the article post an UpdateRunnable that
 * re-syncs the row only while it is still reachable. The row must be inflated from a layout that
 * contains the three child ids, because syncWithArticle looks them up on every sync.
 */
package air.com.joongang.jsunday.A2013.folioview.toc;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.image.BitmapFactory;
import air.com.joongang.jsunday.A2013.image.RefCountedBitmap;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

/**
 * TOC list item for the selectable article list.
 */
public class TocListItemView extends LinearLayout implements Checkable {

  public TocListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);

    ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
  }

  /**
   * Rows can be reused for another article. The old subscription is dropped before the new one is
   * added, so the row reacts only to its current article, and setting the same article twice
   * leaves one handler.
   */
  public void setArticle(Article article) {
    if (article == null) {
      throw new IllegalArgumentException("Expected non-null article!");
    }

    // Unsubscribe from any article.
    if (_article != null) {
      _article.getChangedSignal().remove(_propertyChangedHandler);
    }

    _article = article;

    // Subscribe to property changes and update as necessary.
    _article.getChangedSignal().add(_propertyChangedHandler);
    syncWithArticle();
  }

  public Article getArticle() {
    return _article;
  }

  /**
   * The background is set from the flag argument, so a checked row shows CHECKED_ITEM_COLOR and an
   * unchecked row shows through.
   */
  @Override
  public void setChecked(boolean isChecked) {
    // Handle changing the highlight color if checked.
    setBackgroundColor(isChecked ? CHECKED_ITEM_COLOR : Color.TRANSPARENT);
    _isChecked = isChecked;
  }

  @Override
  public boolean isChecked() {
    return _isChecked;
  }

  @Override
  public void toggle() {
    // Flips the stored flag. For example, an unchecked row becomes checked and gets the highlight
    // color.
    setChecked(!_isChecked);
  }

//////////////////////////////////////////////////////////////////////////////////////////////////
  // Private                                                                                      //
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private static final int CHECKED_ITEM_COLOR =
      MainApplication.getApplication().getResources().getColor(2131165204);

  @Inject
  BitmapFactory _bitmapFactory;

  /**
   * syncWithArticle treats null here as an empty row: empty text and no image.
   */
  private Article _article = null;

  private boolean _isChecked = false;

  /**
   * Holds the reference for the bitmap currently shown in the image view. Each sync releases the
   * previous reference once and keeps the new one, which may be null.
   */
  private RefCountedBitmap _thumbnail = null;

  private void syncWithArticle() {
    Bitmap thumbnailBmp = null;
    RefCountedBitmap refCountedBitmap = null;
    String kicker = "";
    String title = "";

    if (_article != null) {
      Uri tocThumbnailUrl = _article.getTocThumbnail();
      if (tocThumbnailUrl != null) {
        // A null result from decodeFile leaves thumbnailBmp null, so the image view is cleared
        // rather than keeping an old picture.
        refCountedBitmap = _bitmapFactory.decodeFile(tocThumbnailUrl.getPath());
        if ( refCountedBitmap != null ) {
          thumbnailBmp = refCountedBitmap.getBitmap();
        }
      }

      kicker = _article.getKicker();
      title = _article.getTitle();
    }

    // Set the image view
    ImageView imageView = (ImageView) findViewById(R.id.toc_list_item_image);
    // The new bitmap is set on the view before the old reference is released, so the view never
    // shows a bitmap that this row has already given up.
    imageView.setImageBitmap(thumbnailBmp);
    // The row holds the thumbnail it shows; the one it replaces goes back to the pool.
    if (_thumbnail != null) {
      _thumbnail.release();
    }
    _thumbnail = refCountedBitmap;

    // Set kicker.
    TextView kickerTextView = (TextView) findViewById(R.id.toc_list_item_kicker);
    kickerTextView.setText(kicker);
    // The same text is used as the content description so that accessibility services read what is
    // shown.
    kickerTextView.setContentDescription(kicker);

    // Set title.
    TextView titleTextView = (TextView) findViewById(R.id.toc_list_item_tite);
    titleTextView.setText(title);
    titleTextView.setContentDescription(title);
  }

  private final Signal.Handler<List<PropertyChange<Article>>> _propertyChangedHandler =
      new Signal.Handler<List<PropertyChange<Article>>>() {
    // Every change triggers a full resync, whatever the property name. Each dispatch posts a new
    // runnable, so a burst of changes causes several syncs.
    @Override
    public void onDispatch(List<PropertyChange<Article>> changes) {
      // Post a runnable to sync with the article on the UI thread.
      post(new UpdateRunnable(TocListItemView.this));
    }
  };

  // A static runnable holding a weak reference so we don't hold on to the outer class and cause
  // a memory leak.
  static class UpdateRunnable implements Runnable {
    public UpdateRunnable(TocListItemView view) {
      _view = new WeakReference<TocListItemView>(view);
    }

    @Override
    public void run() {
      // The result is null once the view has been collected, and the pending update is then
      // skipped.
      TocListItemView view = _view.get();
      if (view != null) {
        view.syncWithArticle();
      }
    }

    final WeakReference<TocListItemView> _view;
  };
}
