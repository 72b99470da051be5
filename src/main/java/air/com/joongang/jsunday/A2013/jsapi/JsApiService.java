package air.com.joongang.jsunday.A2013.jsapi;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;

import com.google.common.base.Strings;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * One service can serve several mediators. sendUpdate fans out to every mediator that has
 * activated it.
 */
public abstract class JsApiService {
	protected boolean _active = false;
	/**
	 * A set, so repeated activation by the same mediator adds it once. Iterating in sendUpdate is
	 * unaffected by a mediator being added at the same time.
	 */
	protected Set<JsApiMediator> _mediators = new CopyOnWriteArraySet<JsApiMediator>();
	
	/**
	 * Initialization JSON comes as a byproduct of activation. Override this method if you want the services to do
	 * something when they activate, but remember to call the super, or no initialization JSON will be returned.
	 */
	public JSONObject onActivate(){
		return getInitJson();
	}
	
	/**
	 * Activation involves adding the mediator to the set, and involves calling the services "onActivate" method.
	 * If the API is already active, it just generates the initialization json and returns it.
	 * @param mediator
	 */
	public JSONObject activate(JsApiMediator mediator) {
		// The mediator is recorded on every call. onActivate, and its side effects, runs only on
		// the first call; later callers just get fresh init JSON.
		_mediators.add(mediator);
		if (!_active) {
			_active = true;
			return onActivate();
		}
		return getInitJson();
	}
	public void processAction(JsApiAction action){
		// Only "add" and "call" are dispatched; any other action is logged and dropped.
		if(action.action.equals("add")){
			add(action);
		}else if(action.action.equals("call")){
			call(action);
		}else{
			DpsLog.w(DpsLogCategory.JS_BRIDGE, "Unknown JS action: %s", action.action);
		}
	}
	protected void add(JsApiAction action){
		
	}
	protected void call(JsApiAction action){
		
	}
	/**
	 * Send an update out to all mediators.
	 * @param updateJson
	 */
	protected void sendUpdate(JSONObject updateJson){
		sendUpdate(updateJson, null);
	}
	protected void sendUpdate(JSONObject updateJson, String path){
		// Updates are dropped until the first activation.
		if (_active) {	
			String destinationPath = getName();
			if (!Strings.isNullOrEmpty(path)) {
				// Example: name "libraryService", path "folioMap" gives "libraryService.folioMap".
				// A null or empty path leaves just the name.
				destinationPath += "." + path;
			}
			
			for(JsApiMediator m : _mediators){
				m.sendJsonUpdate(updateJson, destinationPath);
			}
		}
	}
	public abstract String getName();
	protected abstract JSONObject getInitJson();
}
