/*
 * Builds a client event with LoggingService's log builder, sends it, and checks the GET request
 * StandInServer records for the account, the issue, the event code and the encoded error type.
 */
package air.com.joongang.jsunday.A2013.logging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import air.com.joongang.jsunday.A2013.AppTestBase;

import org.junit.Test;

import standin.StandInServer;

public class LoggingServiceTest extends AppTestBase {

	@Test
	public void sendsAClientEventToTheLoggingService() throws Exception {
		goOnline();

		fromGraph(LoggingService.class).createLogBuilder()
				.setIssueId("jsunday.2013.01")
				.setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
				.setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
				.send();

		String request = StandInServer.awaitRequest("GET /loggingservice/logClientEvent?");
		assertNotNull(request);
		// VIEWER_ARTICLE_ERROR goes out as code ViewerArticleError.
		assertTrue(request, request.contains("&accountId=jsunday&issueId=jsunday.2013.01&code=ViewerArticleError&"));
		// The error type appears URL-encoded, with "=" sent as %3D.
		assertTrue(request, request.contains("errorType%3DmissingData"));
	}
}
