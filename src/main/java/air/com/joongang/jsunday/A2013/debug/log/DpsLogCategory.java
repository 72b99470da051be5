/*
 * Names the logging categories used by DpsLog. Each constant carries a tag, cut to Android's
 * 23-character limit, and an enabled flag that DpsLog checks before writing. Categories built with
 * only a tag stay enabled. PREVIEW_IMAGES and RENDERER are switched off by passing false, while
 * BITMAP_POOLING and PERFORMANCE pass true explicitly.
 */
package air.com.joongang.jsunday.A2013.debug.log;

public enum DpsLogCategory
{
   ACTIVITY(
            "ACTIVITY"),
   ANALYTICS(
            "ANALYTICS"),
   AUDIO(
            "AUDIO"),
   AUTHENTICATION(
            "AUTHENTICATION"),
   AUTH_VIEW(
            "AUTH VIEW"),
   BACKGROUND_SERVICE(
            "BACKGROUND SERVICE"),
   BITMAP_POOLING(
            "BITMAP POOLING",
            true),
   CONFIG(
            "CONFIG"),
   CONTENT_LIFECYCLE(
            "CONTENT LIFECYCLE"),
   DATABASE(
            "DATABASE"),
   DISTRIBUTION(
            "DISTRIBUTION"),
   DOWNLOAD(
            "DOWNLOAD"),
   ENTITLEMENT(
            "ENTITLEMENT"),
   /**
    * This tag is exactly 23 characters, so truncation leaves it whole.
    */
   EXTERNAL_INTENT_HANDLER(
            "EXTERNAL INTENT HANDLER"),
   FOLIO_ARCHIVE(
            "FOLIO ARCHIVE"),
   FOLIO_CACHE_STRATEGY(
            "FOLIO CACHE STRATEGY"),
   FOLIO_CONTROLLER(
            "FOLIO CONTROLLER"),
   FOLIO_PROCESSING(
            "FOLIO PROCESSING"),
   FOLIO_VIEW(
            "FOLIO VIEW"),
   FOLIO_VIEWMODEL(
            "FOLIO VIEWMODEL"),
   GESTURE(
            "GESTURE"),
   PURCHASING(
            "PURCHASING"),
   HYPERLINKS(
            "HYPERLINKS"),
   IMAGE_VIEW_LOADING(
            "IMAGE VIEW LOADING"),
   JS_BRIDGE(
            "JS BRIDGE"),
   /**
    * This tag keeps the underscore, while the other multi-word tags use spaces.
    */
   LIBRARY_UPDATE(
            "LIBRARY_UPDATE"),
   LIBRARY_VIEW(
            "LIBRARY VIEW"),
   LOG_TEST(
            "LOG TEST"),
   MEMORY(
            "MEMORY"),
   MODEL(
            "MODEL"),
   MSO(
            "MSO"),
   NETWORK(
            "NETWORK"),
   OPERATIONS(
            "OPERATIONS"),
   OVERLAYS(
            "OVERLAYS"),
   PDF(
            "PDF"),
   /**
    * Disabled: DpsLog skips every message in this category.
    */
   PREVIEW_IMAGES(
            "PREVIEW IMAGES",
            false),
   REMOTE_IMAGE_SERVICE(
            "REMOTE IMAGE SERVICE"),
   RENDERER(
            "RENDERER",
            false),
   SDK(
            "SDK"),
   SETTINGS(
            "SETTINGS"),
   TOC(
            "TOC"),
   TEMPORARY(
            "TEMPORARY"),
   PERFORMANCE(
            "PERFORMANCE",
            true),
   UTILS(
            "UTILS"),
   VIDEO(
            "VIDEO"),
   WEBVIEW(
            "WEBVIEW"),
   LOGGING(
            "LOGGING"),
   HTML(
            "HTML");

   public boolean isEnabled()
   {
      return _isEnabled;
   }

   private DpsLogCategory(final String tag)
   {
      // A null tag falls back to a placeholder instead of failing when the enum is initialized.
      if (tag == null) {
         _tag = "INVALIDTAG";
      }
      else {
         // Android has a max tag length of 23 characters - truncate the tag to 23 characters.
         _tag = (tag.length() > 23) ? tag.substring(0, 23) : tag;
      }
   }

   /**
    * this(tag) runs the field initializer that sets _isEnabled to true, and the flag is then
    * overwritten here.
    */
   private DpsLogCategory(final String tag, final boolean isEnabled)
   {
      this(tag);
      _isEnabled = isEnabled;
   }

   /**
    * Defaults to true for constants declared with only a tag.
    */
   private boolean _isEnabled = true;
   private final String _tag;

   public String getTag()
   {
      return _tag;
   }
}
