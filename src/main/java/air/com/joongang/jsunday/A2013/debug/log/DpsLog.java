/*
 * Writes app log output to Android's Log, tagged with each DpsLogCategory's tag and gated by that
 * category's enabled flag. Messages are built by createFormattedString, which applies
 * String.format with Locale.US to the varargs; if formatting throws, the exception text is logged
 * in place of the message. The error, info, warn and wtf methods write at their own level, with or
 * without a Throwable, while the debug and verbose methods test the flag and write nothing. toast
 * also shows the formatted message as a long Toast through the application context.
 */
package air.com.joongang.jsunday.A2013.debug.log;

import air.com.joongang.jsunday.A2013.MainApplication;

import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

/**
 * This class is used to centralize and control all of the Digital Pubs logging. Debug and verbose
 * output is suppressed.
 */
public final class DpsLog
{
   // -----------------------------------------------------------------------------------------------------------
   // ---- PUBLIC STATIC METHODS

   public static void d(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      // Only the enabled check remains, so nothing is written at debug level, with or without a
      // throwable.
      if (logCategory.isEnabled()) {
      }
   }

   public static void d(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
      }
   }

   public static void e(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         // Example: e(NETWORK, "code %d", 404) logs "code 404" under the tag NETWORK.
         Log.e(logCategory.getTag(), createFormattedString(message, parameters));
      }
   }

   public static void e(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.e(logCategory.getTag(), createFormattedString(message, parameters), throwable);
      }
   }

   public static void e(final DpsLogCategory logCategory, final Throwable throwable)
   {
      if (logCategory.isEnabled()) {
         // An empty message is passed, so the throwable's stack trace forms the whole entry.
         Log.e(logCategory.getTag(), "", throwable);
      }
   }

   public static void i(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.i(logCategory.getTag(), createFormattedString(message, parameters));
      }
   }

   public static void i(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.i(logCategory.getTag(), createFormattedString(message, parameters), throwable);
      }
   }

   public static void v(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      // As with debug, verbose calls test the category and produce no output.
      if (logCategory.isEnabled()) {
      }
   }

   public static void v(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
      }
   }

   public static void w(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.w(logCategory.getTag(), createFormattedString(message, parameters));
      }
   }

   public static void w(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.w(logCategory.getTag(), createFormattedString(message, parameters), throwable);
      }
   }

   public static void w(final DpsLogCategory logCategory, final Throwable throwable)
   {
      if (logCategory.isEnabled()) {
         // Uses Log's tag-and-throwable overload, so no message text is logged.
         Log.w(logCategory.getTag(), throwable);
      }
   }

   public static void wtf(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         // Log.wtf reports a condition that should never happen; depending on system settings it
         // may end the process.
         Log.wtf(logCategory.getTag(), createFormattedString(message, parameters));
      }
   }

   public static void wtf(final DpsLogCategory logCategory, final Throwable throwable, final String message,
            final Object... parameters)
   {
      if (logCategory.isEnabled()) {
         Log.wtf(logCategory.getTag(), createFormattedString(message, parameters), throwable);
      }
   }

   public static void toast(final DpsLogCategory logCategory, final String message, final Object... parameters)
   {
      // Unlike the other methods, this one accepts a null category and simply returns.
      if (logCategory == null || !logCategory.isEnabled()) {
         return;
      }

      String formattedString = null;

      // A null message skips formatting, so null is logged and no toast is shown.
      if (message != null) {
         formattedString = createFormattedString(message, parameters);
      }

      Log.w(logCategory.getTag(), formattedString);

      if (formattedString != null) {
         // Uses the application context, so no activity has to be at hand.
         Toast.makeText(MainApplication.getAppContext(), formattedString, Toast.LENGTH_LONG).show();
      }
   }

   // -----------------------------------------------------------------------------------------------------------
   // ---- PRIVATE STATIC METHODS

   private static String createFormattedString(final String message, final Object... parameters)
   {
      String returnString;

      // A format string that does not match its arguments, e.g. "%d" with a String, throws here;
      // catching it keeps a bad log call from crashing the caller.
      try {
         // Locale.US keeps decimal separators the same on every device locale, e.g. "%.1f" of 1.5
         // gives "1.5", not "1,5".
         returnString = String.format(Locale.US, message, parameters);
      }
      catch (final Exception ex) {
         // If there's an error generating the message string return the Exception
         returnString = ex.toString();
      }

      return returnString;
   }

   // -----------------------------------------------------------------------------------------------------------
   // ---- CONSTRUCTORS

   private DpsLog()
   {
   }
}
