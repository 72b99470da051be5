/*
 * Injected by the viewer (DpsWebViewClient) once a page of an article or a web overlay has
 * loaded, after adobe_event_bridge_early.js. Before injecting, the viewer writes true or false in
 * place of the placeholder below: true on Android 4.0.3 (API 15) and lower, whose web view scrolls
 * the page by itself unless the touch move is prevented. There each move asks the viewer, while
 * the event is still running, whether the web view may scroll:
 *
 *   viewerEventBridge.api15CanScroll(x, y, maxX, maxY)
 *
 * with the values the move's jsEvent carried, and the move is prevented when the answer is false.
 * A move the page handles itself is left to it.
 */
(function () {
	var bridge = window.adobeDPSEventBridge;
	if (!bridge || bridge.api15Checked) {
		return;
	}
	bridge.api15Checked = true;
	bridge.isApi15 = VALUE_FROM_JAVA__IS_API_15;
	if (!bridge.isApi15) {
		return;
	}

	// Added after the early script's listener, so that one has sent this move already.
	window.addEventListener('touchmove', function (event) {
		var move = bridge.lastMove;
		if (move && !move.handled && !event.defaultPrevented && !viewerEventBridge.api15CanScroll(move.x, move.y, move.maxX, move.maxY)) {
			event.preventDefault();
		}
	}, false);
})();
