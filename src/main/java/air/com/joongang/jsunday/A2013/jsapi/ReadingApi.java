/*
 * Reading service for the JS bridge that mirrors the FolioViewModel's current folio. On activation
 * it hooks the current folio's signals and listens for current-folio changes. When the folio
 * changes, it moves the hooks to the new folio and sends its full JSON. Changes inside the folio
 * are sent under the path "readingService.currentFolio".
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.ChangeSignalMessage;
import air.com.joongang.jsunday.A2013.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class ReadingApi extends FolioApiService{
	private FolioViewModel _folioViewModel;
	private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;
	
	public @Inject ReadingApi(FolioViewModel model) {
		_folioViewModel = model;
	}
	public String getName() {
		return "readingService";
	}
	
	/**
	 * Returns {"path":"readingService","update":{"currentFolio":...}}, or null after a
	 * JSONException, in which case the service is left out of _initialize.
	 */
	protected JSONObject getInitJson(){
		try {
			return getFolioUpdateJson(getCurrentFolio());
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
		return null;
	}
	
	public JSONObject onActivate() {
		// init() creates _currentFolioChanged, so it must run before the handler is added to the
		// signal.
		init();
		addFolioSignals(getCurrentFolio());
		_folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);
		return super.onActivate();
	}
	
	@Override
	protected void sendFolioUpdate(JSONObject folioJson, Folio eventData) throws JSONException {
		JSONObject updateWrapper = new JSONObject();
		updateWrapper.put("update", folioJson);
		// The folio id is not used, because only one folio is tracked.
		sendUpdate(updateWrapper, "currentFolio");
	}
	
	@Override
	protected void init(){
		super.init();
		_currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>(){
			@Override
			public void onDispatch(ChangeSignalMessage<Folio> change) {
				ReadingApi.this.onCurrentFolioChanged(change.getOldValue(), change.getNewValue());
			}
		};
	}
	
	/**
	 * Get the current folio in View
	 */
	private Folio getCurrentFolio(){
		return _folioViewModel.getCurrentFolio();
	}
	
	/**
	 * The old folio is unhooked first so that its later changes are no longer reported. A null new
	 * folio sends no update.
	 */
	private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio){
		removeFolioSignals(oldFolio);
		if(newFolio != null){
			addFolioSignals(newFolio);
			try {
				// No sub-path is given, so the update goes to "readingService" and replaces the
				// whole currentFolio entry.
				sendUpdate(getFolioUpdateJson(newFolio));
			} catch (JSONException e) {
				DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			}
		}
	}
	private JSONObject getFolioUpdateJson(Folio folio) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("path", getName());
		
		JSONObject update = new JSONObject();
		update.put("currentFolio", getFolioJson(folio));
		
		json.put("update", update);
		return json;
	}
}
