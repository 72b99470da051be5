/*
 * Holds process-wide static state for the reader: a stored context, a bitmap pool wrapper built
 * from the injected pool, and memory and device helpers. Static injection must fill the injected
 * fields before init, and init must run before any helper that calls getAppContext. Without init,
 * getAppContext returns null and the memory methods fail on the null context. close clears the
 * pool and drops the context. The heap limit is computed once from the device memory class and
 * then cached.
 */
package com.adobe.reader;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.image.BitmapPool;
import air.com.joongang.jsunday.A2013.utils.DeviceUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class ARApp
{
	private static ARBitmapPool _arBitmapPool = null;
	private static Context      _context      = null;
	
	@Inject static DeviceUtils _deviceUtils;
	@Inject static BitmapPool _bitmapPool;
	
	public static void init(Context context)
	{
		_context      = context;
		// Wraps whatever _bitmapPool holds at this moment, so static injection has to have
		// completed first.
		_arBitmapPool = new ARBitmapPool(_bitmapPool);
	}

	public static void close() {
		// Requires a prior init; before it, _arBitmapPool is still null.
		_arBitmapPool.clear();
		_context = null; // we hold a reference to the context of an activity. 
							// if you don't clean this up, that activity will
							// never get garbage-collected. That's a lot of leaked memory.
	}	

	public static final Context getAppContext()
	{
		if ( _context == null )
		{
			Log.e("ARApp", "NULL context");
			return null;
		}
		else
		{
			// Hands out the application context rather than the stored one, so callers never keep
			// the stored context alive through the returned reference.
			return _context.getApplicationContext();
		}
	}

	public static boolean checkAndUpdateFirstLaunch() {
	    return false;
	}
	
	public static void setViewModePreference(int mode)
	{
	}

	public static int getViewModePreference()
	{
		return 2;
	}

	public static void setNightModePreference(boolean mode)
	{
	}

	public static boolean getNightModePreference()
	{
		return false;
	}
	
	public static ARBitmapPool getBitmapPool() { return _arBitmapPool; }

    /***************************** Common utilities ****************************/
    
    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;
    /**
     * These fractions scale the memory class, in megabytes multiplied by 1024, into a kilobyte
     * budget that is comparable with the PSS figures from getCurrentMemoryUsage.
     */
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;
    private static final int HONEYCOMB = 11;
    private static final int ICE_CREAM_SANDWICH = 14;
    /**
     * Zero marks the value as not yet computed; getMaxHeapLimit fills it on first use.
     */
    private static double sMaxHeapLimit = 0;
    private static final String NEXUS_7 = "Nexus 7";
    
    public static int getCurrentMemoryUsage() {
        
        int memUsage = 0;
        // Depends on init having stored a context, because getAppContext returns null otherwise.
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        int[] appProcesses = new int[1];
        appProcesses[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(appProcesses);
        // From ICS onward only the Dalvik PSS is counted; on older releases native PSS is
        // subtracted from the total, which leaves Dalvik plus other PSS.
        if ( ARApp.runningOnICSOrAbove() )
            memUsage = memoryInfo[0].dalvikPss;
        else
            memUsage = memoryInfo[0].getTotalPss() - memoryInfo[0].nativePss;
        Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + memoryInfo[0].dalvikPss +
              "  otherPss = " + memoryInfo[0].otherPss + "  nativePss = " + memoryInfo[0].nativePss +
              "  totalPss = " + memoryInfo[0].getTotalPss());
        return memUsage;
    }

    public static boolean runningOnHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= HONEYCOMB;
    }

    public static boolean runningOnICSOrAbove() {
        return Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    }

	public static boolean isNexus7() {
		return Build.MODEL.equalsIgnoreCase(NEXUS_7);
	}

    public static double getMaxHeapLimit() {
        // For example, a memory class of 64 on Honeycomb or later gives 64 * 1024 * 0.8 = 52428.8.
        if (sMaxHeapLimit == 0) {
            int actualHeapLimit = getMemoryClass();
            if (runningOnHoneycombOrAbove()) 
                sMaxHeapLimit = actualHeapLimit * 1024 * POST_HONEYCOMB_MAX_HEAP_LIMIT;
            else
                sMaxHeapLimit = actualHeapLimit * 1024 * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
            
            Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + actualHeapLimit + "  maxHeapLimit = " + sMaxHeapLimit + 
                   "  API level = " + android.os.Build.VERSION.SDK_INT);
        }
        return sMaxHeapLimit;
    }
    
    private static int getMemoryClass() {
        ActivityManager activityManager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        int largeMemoryClass = memoryClass;
        // Below Honeycomb the lookup is skipped, so the method returns the normal memory class
        // unchanged.
        if (runningOnHoneycombOrAbove()) {
            // getLargeMemoryClass is looked up reflectively; on failure the normal memory class is kept
            try {
                Method largeMemoryMethod = ActivityManager.class.getMethod("getLargeMemoryClass");
                largeMemoryClass = (Integer) largeMemoryMethod.invoke(activityManager);
            } catch (NoSuchMethodException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + memoryClass + "  Large memory class = " + largeMemoryClass);
        return largeMemoryClass;
    }
    
    public static Dimension getDeviceScreenDimension() {
    	// Delegates to the injected DeviceUtils, so it works only after static injection.
    	return _deviceUtils.getUsableScreenDimensions();
    }
}
