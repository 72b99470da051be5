/*
 * Collects logClientEvent arguments for one LoggingService through chained setters that store a
 * value and return this. Fields without a setter call stay null, except the external error code,
 * which starts as an empty string. send() forwards everything, including reason and payload, to
 * the long overload. send(description) uses the short overload, which drops article id, reason and
 * payload.
 */
package air.com.joongang.jsunday.A2013.logging;

import air.com.joongang.jsunday.A2013.logging.LoggingService.ClientEvent;
import air.com.joongang.jsunday.A2013.logging.LoggingService.ClientEventErrorType;
import air.com.joongang.jsunday.A2013.logging.LoggingService.ClientEventUnderlyingReason;

public class LoggingServiceParameterBuilder {

	private String _issueId;
	private ClientEvent _event;
	private String _externalErrorCode = "";
	private ClientEventErrorType _errorType;
	private String _integratorId = null;
	private String _articleId = null;
	private String _responseSizeExpected = null;
	private String _responseSizeActual = null;
	private ClientEventUnderlyingReason _reason;
	private LoggingService _service;
	private LoggingService.ClientEventPayload _payload;

	public LoggingServiceParameterBuilder(LoggingService service) {
		_service = service;
	}

	public LoggingServiceParameterBuilder setIssueId(String issueId) {
		_issueId = issueId;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEvent(ClientEvent event) {
		_event = event;
		return this;
	}

	public LoggingServiceParameterBuilder setExternalErrorCode(String externalErrorCode) {
		_externalErrorCode = externalErrorCode;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventErrorType(ClientEventErrorType errorType) {
		_errorType = errorType;
		return this;
	}

	public LoggingServiceParameterBuilder setArticleId(String articleId) {
		_articleId = articleId;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason reason) {
		_reason = reason;
		return this;
	}

	public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload) {
		_payload = payload;
		return this;
	}

	/**
	 * The assembled property string ends up in the request's "data" parameter.
	 */
	public void send() {
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, 
				_integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _reason, _payload);
	}

	/**
	 * Only the issue id, event, error code and error type are used here. The given description is
	 * sent as "data".
	 */
	public void send(String description) {
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, description);
	}
}
