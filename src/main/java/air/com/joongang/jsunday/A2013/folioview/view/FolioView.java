package air.com.joongang.jsunday.A2013.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The area of the reader that shows the folio; it reports its size, which the folio is scaled to.
 */
public class FolioView extends FrameLayout
{
	public interface OnSizeChangedListener
	{
		void onSizeChanged(int w, int h);
	}

	private OnSizeChangedListener _onSizeChangedListener = null;

	public FolioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener)
	{
		_onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener only hears of non-zero sizes, so the folio is never scaled to an empty
		// area.
		if (_onSizeChangedListener != null && w > 0 && h > 0)
			_onSizeChangedListener.onSizeChanged(w, h);
	}
}
