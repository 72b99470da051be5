package air.com.joongang.jsunday.A2013;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.persistence.UpgradeHelper;
import air.com.joongang.jsunday.A2013.utils.Version;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.reader.ARApp;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

/**
 * Main application class that provides singleton access of global resources
 * 
 */
public class MainApplication extends Application
{
	/**
	 * Fixed version constants shared by the whole app.
	 */
	public static final Version VIEWER_VERSION = new Version(32, 5, 3);
	public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

	// dependency injection
	private ObjectGraph _graph;
	
	// the current application context
	private static Context _context;

	//the current application
	private static MainApplication _application;
	
	// the current activity
	private static Activity _currentActivity;
	
	@Override
	public void onCreate() {

		// Statics are set before init() so code run during graph creation and upgrade can reach
		// the context and application.
		_context = getApplicationContext();
		_application = this;
		
		// important bootstrapping
		init();
		
		// super.onCreate() runs after bootstrapping, so the graph and upgrade are done first.
		super.onCreate();
	}

	/**
	 * Builds the object graph and upgrades the viewer.
	 */
	protected void init() {
		
    	// <bootstrap>
 		// NOTE: if a feature is not working, first check that the modules you expect to are actually being loaded by this framework 
        _graph = ObjectGraph.create(getModules().toArray());
        
        // eagerly inject all static members
        _graph.injectStatics();
        ARApp.init(this);
    	// </bootstrap>
        
        // this MUST be called AFTER the _graph has been initialized!
        UpgradeHelper upgradeHelper = getApplicationGraph().get(UpgradeHelper.class);
        // Upgrade needs objects from the graph, so it runs only after the graph is built and
        // statics are injected.
        upgradeHelper.upgradeViewer();
    	
		
	}
	
	/**
	 * Loaded Module configurations
	 * 
	 * The "bootstrap process"
	 * @return List. The list of modules to load
	 */
	protected List<Object> getModules() {
		// Modules listed here form the whole graph; a binding missing from them fails at lookup.
		return Arrays.asList(
				(Object)new ApplicationModule(this)
        		);
	}
	
	
	// static getter
	public static Context getAppContext()
	{
		// Null until onCreate of the application has run.
		return _context;
	}
	
	// static getter
	public static Activity getCurrentActivity()
	{
		return _currentActivity;
	}
	
	// static setter
	public static void setCurrentActivity(Activity activity)
	{
		DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", activity);
		// Kept in a static field; callers must clear it, or the last activity stays referenced.
		_currentActivity = activity;
	}
	
	// instance getter
	public static MainApplication getApplication() 
	{
		// Null before onCreate; the activity and fragment constructors depend on it being set.
		return _application;
	}
	
	/**
	 * access a string form the global application context
	 * @param id Resource id
	 * @return String
	 */
	public static String getResourceString(int id)
	{
		return getAppContext().getResources().getString(id);
	}
	
	/**
	 * Null until init() has run.
	 */
	public ObjectGraph getApplicationGraph() {
		return _graph;
	}
	
}
