/*
 * Library service for the JS bridge that mirrors LibraryModel's folio map to the page. On
 * activation it creates its add and remove handlers and hooks them to the map's signals, hooks
 * every existing folio, and returns the full map as init JSON. Later adds and removes in the map
 * become "add" or "remove" updates sent to every mediator under the path
 * "libraryService.folioMap". Folio-level changes go to "folioMap['<id>']".
 */
package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.signal.Signal;
import air.com.joongang.jsunday.A2013.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class LibraryApi extends FolioApiService {
	/**
	 * Created in init(). The same instance is added to the map's remove signal.
	 */
	private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
	private Signal.Handler<List<Folio>> _folioAddedHandler = null;
	private LibraryModel _libraryModel = null;
	
	/**
	 * Dagger calls this through LibraryApi$$InjectAdapter.get.
	 */
	@Inject LibraryApi(LibraryModel m) {
		_libraryModel = m;
	}
	public String getName() {
		return "libraryService";
	}
	
	/**
	 * JsApiService.activate calls this only on the first activation; later mediators just get
	 * getInitJson.
	 */
	@Override
	public JSONObject onActivate() {
		// init() must run first because it creates the handlers that are added to the signals
		// below.
		init();
		SignalingMap<String, Folio> folios = _libraryModel.getFolios();
		// With no folio map, no signals are hooked, but init JSON with an empty folioMap is still
		// returned.
		if(folios != null){
			folios.getAddSignal().add(_folioAddedHandler);
			folios.getRemoveSignal().add(_folioRemovedHandler);
			
			for (Folio f : folios.values()) {
				addFolioSignals(f);
			}
			
		}
		return super.onActivate();
	}
	
	/**
	 * Builds {"path":"libraryService","update":{"folioMap":[...]}} with one entry per folio,
	 * iterating over a clone of the map rather than the live one.
	 */
	@Override
	protected JSONObject getInitJson() {
		try{
			JSONObject json  = new JSONObject();
			json.put("path", getName());
			
			JSONObject library = new JSONObject();
			JSONArray foliosArray = new JSONArray();
			SignalingMap<String, Folio> folios = _libraryModel.getFolios();
			Map<String, Folio> libraryFolios = folios != null ? folios.clone() : null;
			
			if(libraryFolios != null){
				for(Folio f : libraryFolios.values()){
					foliosArray.put(getFolioJson(f));
				}
				
			}
			library.put("folioMap", foliosArray);
			json.put("update", library);
			return json;
		}catch(JSONException e){
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
		// Reached only after a JSONException; initializeServices then leaves this service out of
		// the _initialize message.
		return null;
	}
	
	@Override
	protected void init(){
		super.init();
		
		_folioAddedHandler = new Signal.Handler<List<Folio>>(){
			@Override
			public void onDispatch(List<Folio> data) {
				LibraryApi.this.onFolioAdded(data);
			}
		};
		
		_folioRemovedHandler = new Signal.Handler<List<Folio>>(){
			@Override
			public void onDispatch(List<Folio> data) {
				LibraryApi.this.onFolioRemoved(data);
			}
		};
	}
	
	/**
	 * Sends an update to all the mediators
	 */
	protected void sendFolioUpdate(JSONObject folioJson, Folio eventData) throws JSONException {
		JSONObject updateWrapper = new JSONObject();
		updateWrapper.put("update", folioJson);
		// A folio with id "abc" is sent to the path "libraryService.folioMap['abc']".
		sendUpdate(updateWrapper, "folioMap['" + eventData.getId() + "']");
	}	
	//-------------------------------------------------------------------------------------------------
	// Event Handlers
	//-------------------------------------------------------------------------------------------------
	private void sendFolioMapUpdate(JSONObject update) throws JSONException{
		sendUpdate(update, "folioMap");
	}
	
	/**
	 * Each added folio gets its signals hooked before its JSON is built, so later changes to it
	 * are also reported.
	 */
	private void onFolioAdded(List<Folio> eventData){
		try {
			JSONObject json = new JSONObject();
			JSONArray addArray = new JSONArray();

			for(Folio f : eventData){
				addFolioSignals(f);
				addArray.put(getFolioJson(f));
			}
			json.put("add", addArray);
			sendFolioMapUpdate(json);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}
	/**
	 * Only ids are sent for removed folios, after their signals are unhooked.
	 */
	private void onFolioRemoved(List<Folio> eventData){
		try {
			JSONObject json = new JSONObject();
			JSONArray removeArray = new JSONArray();

			for(Folio f : eventData){
				removeFolioSignals(f);
				removeArray.put(f.getId());
			}
			
			json.put("remove", removeArray);
			sendFolioMapUpdate(json);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}
}
