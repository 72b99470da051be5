package standin;

/**
 * The logging service: takes client events; they stay in the server's record of requests.
 */
final class LoggingHandlers {

	private LoggingHandlers() {
	}

	static void addHandlers() {
		StandInServer.on("GET", "/loggingservice/logClientEvent", request -> StandInServer.Reply.status(200, ""));
	}
}
