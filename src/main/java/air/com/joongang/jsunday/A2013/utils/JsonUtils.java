/*
 * Empty singleton with an injectable no-argument constructor and no state.
 */
package air.com.joongang.jsunday.A2013.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class JsonUtils {
	@Inject
	public JsonUtils() {
	}
}
