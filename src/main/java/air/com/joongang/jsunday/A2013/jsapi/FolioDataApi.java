/*
 * Answers bridge requests on the "folioDataService" path about the folio the injected view model
 * shows: article counts, the current reading position and metadata of a nearby article. Each reply
 * echoes the request's callbackId, with status 1 on success, or 0 plus an error code and message.
 * Sections are not modelled, so section-level answers repeat the folio-level values.
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.folioview.controller.FolioViewUtils;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class FolioDataApi extends JsApiService {

    /**
     * Error codes sent to JavaScript are the constant's ordinal (NO_VALID_DATA 0,
     * ARTICLE_NOT_DOWNLOADED 1), so reordering the constants changes the codes; toString supplies
     * the message.
     */
    private static enum FolioDataError {

        NO_VALID_DATA("Relative index value is not in range"),
        ARTICLE_NOT_DOWNLOADED("Requested Article is not downloaded");

        String _errorMessage;

        private FolioDataError(String errorMessage) {
            _errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            return _errorMessage;
        }
    }


    private FolioViewModel _folioViewModel;
    private FolioViewUtils _folioViewUtils;

    @Inject
    FolioDataApi(FolioViewModel folioViewModel, FolioViewUtils folioViewUtils) {
        _folioViewModel = folioViewModel;
        _folioViewUtils = folioViewUtils;
    }

    @Override
    public String getName() {
        return "folioDataService";
    }

    @Override
    protected JSONObject getInitJson() {
        // With no folio open, the init message still carries an empty "update" object; a
        // JSONException makes the method log it and return null.
        JSONObject o = null;
        try {
            o = new JSONObject();
            JSONObject update = new JSONObject();

            o.put("path", getName());

            Folio folio = _folioViewModel.getCurrentFolio();
            if (null != folio) {
                update.put("totalArticlesInFolio", folio.getArticles().size());
                update.put("totalArticlesInSection", folio.getArticles().size()); // Ignores sections for now
            }

            o.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            o = null;
        }

        return o;
    }

    @Override
    protected void call(JsApiAction action) {
        // callbackId defaults to 0 when absent, but "method" is required. With no current folio,
        // the request is dropped without a reply, so a JavaScript caller waiting on the callback
        // hears nothing.
        try {
            String method = action.data.getString("method");
            int callbackId = action.data.optInt("callbackId");
            Folio folio = _folioViewModel.getCurrentFolio();

            if (null != folio) {
                if (method.equals("getTotalArticlesInSection")) {
                    JSONObject update = new JSONObject();
                    // For now, we're ignoring sections, so we just return the total number of articles in the folio
                    update.put("totalArticlesInSection", folio.getArticles().size());
                    sendSuccessUpdate(update, callbackId);
                }
                else if (method.equals("getArticleMetaData")) {
                    // A missing relativeIndex defaults to 0, which asks for the article in focus.
                    int relativeIndex = action.data.optInt("relativeIndex");
                    sendArticleMetadata(folio, relativeIndex, callbackId);
                }
                else if (method.equals("getArticlePosition")) {
                    sendCurrentArticlePosition(folio, callbackId);
                }
                else {
                    DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer: %s", method);
                }
            }
        }
        catch (JSONException ex) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, ex, "Method not found on call action");
        }
    }

    /**
     * Reports the focused article's index, the focused page inside it and its page count from the
     * view utilities; the same index serves as both the folio and the section position.
     */
    private void sendCurrentArticlePosition(Folio folio, int callbackId) throws JSONException {
        JSONObject update = new JSONObject();
        int currentArticleIndex = folio.getScrollPosition().getFocusIndex();
        Article currentArticle = folio.getArticles().get(currentArticleIndex);
        update.put("currentIndexInFolio", currentArticleIndex);
        update.put("currentIndexInSection", currentArticleIndex); // Because we are ignoring sections for now
        update.put("currentPageNumber", currentArticle.getScrollPosition().getFocusIndex());
        update.put("totalPageCount", _folioViewUtils.getCurrentArticleNumberOfPages(currentArticle));
        sendSuccessUpdate(update, callbackId);
    }

    private void sendArticleMetadata(Folio folio, int relativeIndex, int callbackId) throws JSONException {
        int index = folio.getScrollPosition().getFocusIndex();
        // Relative offsets run the other way in right-bound folios
        if (folio.isRightBinding())
            index -= relativeIndex;
        else
            index += relativeIndex;
        // Example: with focus index 3 and relativeIndex 1, the index becomes 4 in a left-bound
        // folio and 2 in a right-bound one. A result outside 0 to size-1 gets NO_VALID_DATA.
        if (index >= 0 && index < folio.getArticles().size()) {

            Article retrievedArticle = folio.getArticles().get(index);
            // Metadata is sent only once the article's manifest is loaded; otherwise the caller
            // gets ARTICLE_NOT_DOWNLOADED.
            if (retrievedArticle.isArticleManifestLoaded()) {
                JSONObject update = new JSONObject();
                update.put("title", retrievedArticle.getTitle());
                update.put("description", retrievedArticle.getDescription());
                update.put("author", retrievedArticle.getAuthor());
                update.put("kicker", retrievedArticle.getKicker());

                update.put("articleTOCPreviewURL", retrievedArticle.getTocThumbnail());

                // An article counts as horizontal-swipe-only when its resolved layout policy is
                // HORIZONTAL.
                boolean isHorizontalSwipeOnly = (_folioViewUtils.getCurrentArticleLayoutPolicy(retrievedArticle) == LayoutType.HORIZONTAL);
                update.put("isHorizontalSwipeOnly", isHorizontalSwipeOnly);

                // Free previews are not supported.
                update.put("hasFreePreview", false);

                sendSuccessUpdate(update, callbackId);
            }
            else {
                sendErrorUpdate(callbackId, FolioDataError.ARTICLE_NOT_DOWNLOADED);
            }
        }
        else {
            sendErrorUpdate(callbackId, FolioDataError.NO_VALID_DATA);
        }
    }

    /**
     * Adds status and callbackId to the caller's own update object, then wraps it under "update"
     * for sendUpdate.
     */
    private void sendSuccessUpdate(JSONObject update, int callbackId) throws JSONException {
        JSONObject o = new JSONObject();

        update.put("status", 1);
        update.put("callbackId", callbackId);

        o.put("update", update);
        sendUpdate(o);
    }

    /**
     * An error reply carries only status, callbackId, the error code and the message.
     */
    private void sendErrorUpdate(int callbackId, FolioDataError error) throws JSONException {
        JSONObject o = new JSONObject();
        JSONObject update = new JSONObject();

        update.put("status", 0);
        update.put("callbackId", callbackId);
        update.put("errorCode", error.ordinal());
        update.put("errorMessage", error.toString());

        o.put("update", update);
        sendUpdate(o);
    }
}
