/*
 * Feeds a list view with rows of folio covers. Each row position maps to a slice of the folio list
 * _numColumns wide, and getView fills a CoverGroup row with one CoverView per column. The list
 * comes from a LibraryViewModel: when the model's changed signal fires, the adapter fetches the
 * displayable folios and swaps them in on the UI thread. The filter only asks the model to
 * recompute its displayable folios, and the result reaches the adapter through that same signal.
 * The column count is set from outside, and any change to it refreshes the list.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.library.model.LibraryViewModel;
import air.com.joongang.jsunday.A2013.library.preview.FolioPreviewProvider;
import air.com.joongang.jsunday.A2013.library.preview.PreviewLoadPriority;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.Signal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * CoverAdapter manages creation of both CoverView and CoverGroup objects. A CoverView represents a folio and some data associated with it such as title, description, etc. A CoverGroup is a single row that contains one or more CoverView objects and handles spacing between them.
 */
public class CoverAdapter extends BaseAdapter implements Filterable {
  
  /**
   * Folios in display order; when it is null, getCount reports zero rows.
   */
  private List<Folio>                                 _folioList             = null;
  private CoverFilter                                 _coverFilter           = null;
  /**
   * Starts at 1 so the row arithmetic works before setNumColumns is first called; setNumColumns
   * keeps it above zero.
   */
  private int                                         _numColumns            = 1;
  private int                                         _verticalSpacing;
  private int                                         _horizontalSpacing;
  private final Activity                              _activity;
  private LibraryViewModel                            _libraryViewModel;
  private final Signal.Handler<Void>                  _changeHandler;
  
  /**
   * One generator shared by every CoverGroup this adapter creates, built with the IN_VIEW load
   * reason.
   */
  private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
  FolioPreviewProvider _previewProvider;
  
  public CoverAdapter(final Activity activity, final LibraryViewModel libraryViewModel, FolioPreviewProvider previewProvider, List<Folio> folioList) {
    super();
    _previewProvider = previewProvider;
    _activity = activity;
    _folioList = folioList;
    
    _libraryViewModel = libraryViewModel;
    _changeHandler = new Signal.Handler<Void>() {
      @Override
      public void onDispatch(Void arg) {
        // The new list is fetched here but applied inside setFolioList, which runs the swap and
        // refresh on the UI thread.
        setFolioList(libraryViewModel.getDisplayableFolios());
      }
    };
    libraryViewModel.getChangedSignal().add(_changeHandler);
    
    _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
  }
  
  public void setNumColumns(int numColumns) {
    // Zero or negative counts are ignored, and an unchanged count skips a needless refresh.
    if (numColumns > 0 && _numColumns != numColumns) {
      _numColumns = numColumns;
      notifyDataSetChanged();
    }
  }
  
  /**
   * No refresh is triggered; the spacing is read only when getView builds a new CoverGroup.
   */
  public void setSpacing(int horizontalSpacing, int verticalSpacing) {
    _verticalSpacing = verticalSpacing;
    _horizontalSpacing = horizontalSpacing;
  }
  
  @Override
  public int getCount() {
    // Rows are rounded up: 7 folios in 3 columns give ceil(7/3) = 3 rows, the last holding one
    // cover.
    return (int)(_folioList != null ? Math.ceil((double)_folioList.size() / (double)_numColumns) : 0);
  }
  
  @Override
  public int getViewTypeCount() {
    return 1;
  }
  
  @Override
  public Object getItem(int position) {
    // For row 2 with 3 columns over 7 folios, startIndex is 6 and endIndex is min(9, 7) = 7,
    // giving a one-item sublist.
    int startIndex = position * _numColumns;
    
    // min used to account for lists that aren't evenly divisible by _numColumns
    int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
    
    return _folioList != null ? _folioList.subList(startIndex, endIndex) : null;
  }
  
  @Override
  public long getItemId(int position) {
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    CoverGroup coverGroup = null;
    // A recycled row is reused only if it was built with the current column count, so rows from
    // before a column change are replaced.
    if (convertView instanceof CoverGroup && (((CoverGroup)convertView).getNumColumns() == _numColumns)) {
      coverGroup = (CoverGroup)convertView;
    } else {
      coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
    }
    
    for (int i = 0; i < _numColumns; ++i) {
      
      // Slots past the end of the list get a null folio, which clears a recycled CoverView that
      // still shows an old cover.
      int index = (position * _numColumns) + i;
      
      CoverView cv = coverGroup.getCoverView(i);
      
      if (index < _folioList.size()) {
        // Get the folio and send it to the view
        cv.setFolio(_folioList != null ? _folioList.get(index) : null);
      } else {
        // set no folio
        cv.setFolio(null);
      }
    }
    
    return coverGroup;
  }
  
  private void setFolioList(final List<Folio> folioList) {
    _activity.runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        // An equal list is skipped, so a signal that changes nothing does not redraw the list.
        if (folioList != null && !folioList.equals(_folioList)) {
          _folioList = folioList;
          notifyDataSetChanged();
        }
      }
    });
  }
  
  // methods for implementing Filterable interface
  
  @Override
  public Filter getFilter() {
    // Created on first request and reused for every later call.
    if (_coverFilter == null) {
      _coverFilter = new CoverFilter();
    }
    return _coverFilter;
  }
  
  private class CoverFilter extends Filter {
    
    // set the list of folios the cover adapter will use
    @Override
    protected FilterResults performFiltering(CharSequence arg0) {
      // No results are returned; the model's changed signal carries the new list back through the
      // handler set up in the constructor, which is why publishResults has no work.
      _libraryViewModel.updateDisplayableFolios();
      return null;
    }
    
    @Override
    protected void publishResults(CharSequence arg0, FilterResults arg1) {
      // nothing to do here
    }
  }
}
