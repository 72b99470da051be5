/*
 * Gives a DpsDrawerListener one onDrawerOpening call each time a closed drawer starts to move,
 * alongside the usual slide, open, close and state events. A private wrapper tracks whether the
 * drawer is closed and forwards every event to the wrapped listener; other listener types are
 * passed through untouched.
 */
package air.com.joongang.jsunday.A2013.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * The reader's layout: the folio, with the table of contents in a drawer at its left edge.
 */
public class FolioDrawerLayout extends DrawerLayout
{
	/**
	 * A drawer listener that is also told when a closed drawer starts to open.
	 */
	public static class DpsDrawerListener extends DrawerLayout.SimpleDrawerListener
	{
		/**
		 * The drawer at the given gravity has started to open.
		 */
		public void onDrawerOpening(int gravity)
		{
		}
	}

	public FolioDrawerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setDrawerListener(DrawerListener listener)
	{
		// Only a DpsDrawerListener is wrapped, so any other listener never gets onDrawerOpening.
		super.setDrawerListener(listener instanceof DpsDrawerListener ? new OpeningListener((DpsDrawerListener) listener) : listener);
	}

	/**
	 * Passes every event on and reports the first movement of a closed drawer as its opening.
	 */
	private static class OpeningListener implements DrawerListener
	{
		private final DpsDrawerListener _listener;
		private boolean _isClosed = true;

		OpeningListener(DpsDrawerListener listener)
		{
			_listener = listener;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset)
		{
			// An offset of zero counts as closed even before onDrawerClosed arrives, so a drawer
			// dragged shut and out again reports a second opening.
			if (slideOffset == 0)
			{
				_isClosed = true;
			}
			if (_isClosed && slideOffset > 0)
			{
				_isClosed = false;
				LayoutParams params = (LayoutParams) drawerView.getLayoutParams();
				// The drawer's layout gravity is reported, falling back to LEFT when it has none.
				_listener.onDrawerOpening(params.gravity != Gravity.NO_GRAVITY ? params.gravity : Gravity.LEFT);
			}
			_listener.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
			_isClosed = false;
			_listener.onDrawerOpened(drawerView);
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			_isClosed = true;
			_listener.onDrawerClosed(drawerView);
		}

		@Override
		public void onDrawerStateChanged(int newState)
		{
			_listener.onDrawerStateChanged(newState);
		}
	}
}
