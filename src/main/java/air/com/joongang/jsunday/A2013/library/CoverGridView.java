/*
 * Shows the library's covers as a list whose rows each hold several covers, choosing the column
 * count from the measured width and the orientation. An optional entitlement banner and a spacer
 * row are placed as list headers. Each constructor injects fields from the application graph,
 * reads spacing and banner settings, adds the headers and subscribes to the library model's change
 * signal. That subscription watches sign-in changes and toggles the banner on the UI thread; it is
 * dropped on detach and restored on attach. setAdapter accepts only a CoverAdapter and passes it
 * the spacing, and onMeasure tells it how many columns to draw.
 */
package air.com.joongang.jsunday.A2013.library;

import air.com.joongang.jsunday.A2013.MainApplication;
import air.com.joongang.jsunday.A2013.R;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.PropertyChange;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.utils.AssetUtils;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {
  
  /**
   * Kept so onMeasure can set the column count; it stays null until a CoverAdapter is set.
   */
  private CoverAdapter               _adapter;
  private int                        _verticalSpacing                      = 0;
  private int                        _horizontalSpacing                    = 0;
  private boolean                    _bannerAvailable                      = false;
  /**
   * Boxed so a missing setting stays null, which canShowEntitlementBanner treats the same as
   * auto-hide off.
   */
  private Boolean                    _bannerAutoHide;
  /**
   * Horizontal pixels per density-independent unit: xdpi divided by the default density of 160, so
   * an xdpi of 320 gives 2.0.
   */
  private float                      _dpiMultiplier;
  @Inject
  SettingsService                    _settingsService;
  @Inject
  AssetUtils                         _assetUtils;
  @Inject
  DeviceUtils                        _deviceUtils;
  @Inject
  LibraryModel                       _libraryModel;
  
  private EntitlementBannerView      _entitlementBanner;
  
  /**
   * Acts only on isSignedIn changes, and only when the banner's wanted state differs from its
   * current visibility.
   */
  private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                                                                                    @Override
                                                                                    public void onDispatch(List<PropertyChange<LibraryModel>> arg) {
                                                                                      for (PropertyChange<LibraryModel> pc : arg) {
                                                                                        if (pc.getPropertyName().equals("isSignedIn")) {
                                                                                          
                                                                                          // Skipped when the banner already matches, because
                                                                                          // the posted runnable toggles visibility and would
                                                                                          // otherwise flip a correct state.
                                                                                          if (canShowEntitlementBanner() == isShowingEntitlementBanner()) {
                                                                                            continue;
                                                                                          }
                                                                                          
                                                                                          // Posted so the change runs on the view's UI thread;
                                                                                          // the runnable inverts the current visibility
                                                                                          // instead of recomputing canShowEntitlementBanner.
                                                                                          post(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                              if (isShowingEntitlementBanner()) {
                                                                                                _entitlementBanner.setVisibility(View.GONE);
                                                                                              } else {
                                                                                                _entitlementBanner.setVisibility(View.VISIBLE);
                                                                                              }
                                                                                            }
                                                                                          });
                                                                                          
                                                                                        }
                                                                                      }
                                                                                    }
                                                                                  };
  private Context                    _context;
  private AttributeSet               _attrs;
  
  /**
   * Injection has to come first, because processAttributes and the signal subscription both use
   * the injected fields.
   */
  public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
    // _context and _attrs are set here because processAttributes reads them next.
    _context = context;
    _attrs = attrs;
    processAttributes();
    _dpiMultiplier = getResources().getDisplayMetrics().xdpi / (float)DisplayMetrics.DENSITY_DEFAULT;
    // Subscribing here also covers changes made before the view is attached; onAttachedToWindow
    // removes the handler before adding it again, so it is not held twice.
    _libraryModel.getChangedSignal().add(_changeHandler);
  }
  
  /**
   * Same steps as the three-argument constructor, for inflation without a default style.
   */
  public CoverGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
    _context = context;
    _attrs = attrs;
    processAttributes();
    _dpiMultiplier = getResources().getDisplayMetrics().xdpi / (float)DisplayMetrics.DENSITY_DEFAULT;
    _libraryModel.getChangedSignal().add(_changeHandler);
  }
  
  private void processAttributes() {
    // Banner settings are read first because addHeaders uses them to decide whether to add the
    // banner.
    _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
    _bannerAvailable = _assetUtils.evaluateBannerAvailability();
    
    // Spacing must be read before addHeaders, which sizes the spacer row from _verticalSpacing;
    // the typed array is recycled only after that.
    TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
    // A missing attribute gives 0 px.
    _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_horizontalSpacing, 0);
    _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_android_verticalSpacing, 0);
    
    addHeaders();
    
    a.recycle();
  }
  
  @Override
  public void setAdapter(ListAdapter adapter) {
    // Any other adapter type is ignored, and the previous adapter stays in place.
    if (adapter instanceof CoverAdapter) {
      ((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
      super.setAdapter(adapter);
      _adapter = (CoverAdapter)adapter;
    }
  }
  
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Removing first keeps the handler from being added a second time when the constructor has
    // already registered it.
    _libraryModel.getChangedSignal().remove(_changeHandler);
    _libraryModel.getChangedSignal().add(_changeHandler);
  }
  
  @Override
  protected void onDetachedFromWindow() {
    // Unsubscribed on detach so model changes are not handled while the view is off screen.
    _libraryModel.getChangedSignal().remove(_changeHandler);
    super.onDetachedFromWindow();
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    // A width of 1080 px with xdpi 480 gives a multiplier of 3 and 360 dp.
    float deviceWidthInDp = (getMeasuredWidth() / _dpiMultiplier);
    
    if (_adapter != null) {
      
      // Portrait uses 1 to 4 columns and landscape 2 to 6, so 640 dp shows 3 columns in portrait
      // and 4 in landscape; setNumColumns ignores repeats, so remeasuring at the same width does
      // not refresh the list.
      if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
        
        if (deviceWidthInDp < 300f) {
          _adapter.setNumColumns(1);
        } else if (deviceWidthInDp < 512f) {
          _adapter.setNumColumns(2);
        } else if (deviceWidthInDp < 1024f) {
          _adapter.setNumColumns(3);
        } else {
          _adapter.setNumColumns(4);
        }
        
      } else {
        
        if (deviceWidthInDp < 400f) {
          _adapter.setNumColumns(2);
        } else if (deviceWidthInDp < 500f) {
          _adapter.setNumColumns(3);
        } else if (deviceWidthInDp < 700f) {
          _adapter.setNumColumns(4);
        } else if (deviceWidthInDp < 1024f) {
          _adapter.setNumColumns(5);
        } else {
          _adapter.setNumColumns(6);
        }
        
      }
    }
  }
  
  /**
   * The banner, when configured, is added before the spacer, so it sits above the spacer at the
   * top of the list.
   */
  private void addHeaders() {
    
    addEntitlementBanner();
    
    // we need to padding for usage as a header to look as we want at the top
    View emptyView = new View(getContext());
    // The spacer's height is the vertical spacing, so the first row of covers starts that far
    // below the top or below the banner.
    emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing));
    addHeaderView(emptyView);
  }
  
  private void addEntitlementBanner() {
    // When the banner is not configured, _entitlementBanner stays null; every other method that
    // touches the banner checks entitlementBannerConfigured first.
    if (!entitlementBannerConfigured()) {
      return;
    }
    
    LayoutInflater parser = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View bannerRoot = parser.inflate(R.layout.cover_grid_entitlement_banner, null);
    _entitlementBanner = (EntitlementBannerView)bannerRoot.findViewById(R.id.coverGridEntitlementBanner);
    // Added hidden, then shown only if the current sign-in state and settings allow it.
    _entitlementBanner.setVisibility(View.GONE);
    addHeaderView(bannerRoot);
    
    if (canShowEntitlementBanner()) {
      _entitlementBanner.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * With auto-hide true, a signed-out user sees the banner and a signed-in one does not; with
   * auto-hide false or unset, it shows regardless of sign-in.
   */
  private boolean canShowEntitlementBanner() {
    // Don't show the banner if it isn't configured, or if the user is signed in and the auto-hide setting is true.
    return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide.booleanValue());
  }
  
  private boolean entitlementBannerConfigured() {
    // Needs the banner assets to be available and the settings service's content-viewer check to
    // return false.
    return _bannerAvailable && !_settingsService.isAdobeContentViewer();
  }
  
  private boolean isShowingEntitlementBanner() {
    // Configuration is checked first so the banner field of an unconfigured view, which stays
    // null, is never dereferenced.
    return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
  }
}
