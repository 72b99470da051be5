package standin;

/**
 * The configuration service: where the other services are, for the viewer role of an account
 * (config.xml).
 */
final class ConfigurationHandlers {

	private ConfigurationHandlers() {
	}

	static void addHandlers() {
		StandInServer.on("GET", "/1/accounts/[^/]+", request -> StandInServer.Reply.xml(200, StandInServer.data("config.xml")));
	}
}
