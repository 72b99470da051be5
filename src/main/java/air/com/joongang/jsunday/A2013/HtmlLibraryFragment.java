/*
 * A fragment that inflates the HTML library layout and, on every resume, may show the
 * usage-tracking prompt. Its services are injected in the constructor from the application graph,
 * so MainApplication must have built that graph before the fragment is created.
 */
package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.analytics.TrackerServiceUtils;
import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.utils.PreferencesService;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

/**
 * Houses the HTML Library
 * 
 */
public class HtmlLibraryFragment extends Fragment {

	// dependency injection
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject TrackerServiceUtils _trackerServiceUtils;

    // constructor
    //构造方法并不是用来完成对象创建，它只是完成被创建对象的属性初始化工作。
    //在对象创建的时候，会首先调用父类的构造函数，然后按实际情况调用本类被重载后的构造方法对属性再进行初始化，最后才返回被创建的对象。
	public HtmlLibraryFragment() {
    	// inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // preserve across rotations
        setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// show opt-in dialog
		Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		// The prompt is shown only when the setting is true and no forced opt-in preference has
		// been stored. A null setting, or a stored preference of either value, skips it.
		if(showOptInDialog != null && showOptInDialog && _preferencesService.getBoolean(R.string.pref_tracker_force_optin) == null) {		
			_trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
        }
	}


	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// inflate layout
		return inflater.inflate(R.layout.html_library, container, false);
	}

}
