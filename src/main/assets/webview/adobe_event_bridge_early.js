/*
 * Injected by the viewer (DpsWebViewClient) when a page of an article or a web overlay starts to
 * load. It reports the page's touches to the viewer through the web view's JavaScript interface
 * viewerEventBridge:
 *
 *   viewerEventBridge.jsEvent(type, x, y, maxX, maxY, handled)
 *
 * type is the touch event's type: touchstart, touchmove, touchend, touchcancel or touchleave.
 * For touchmove, x and y are how far the page can still scroll along each axis in the direction
 * of the move, and maxX and maxY the size of the move along each axis since the last touch event
 * (CSS pixels, never negative): the viewer lets the web view scroll a move the page can follow
 * and turns it into its own gesture (paging) otherwise. For the other types they are 0.
 * handled is true when the page takes the touch itself: it called preventDefault, or the touch is
 * in an element that scrolls by CSS along the move's axis (adobedps_walk_dom_elements.js marks
 * them).
 */
(function () {
	if (window.adobeDPSEventBridge || !window.viewerEventBridge) {
		return;
	}

	var bridge = window.adobeDPSEventBridge = {
		isApi15: false,
		lastX: 0,
		lastY: 0,
		// The values of the last touchmove sent, for the API 15 check of adobe_event_bridge.js.
		lastMove: null
	};

	function touchOf(event) {
		var touches = (event.changedTouches && event.changedTouches.length) ? event.changedTouches : event.touches;
		return (touches && touches.length) ? touches[0] : null;
	}

	// The content moves against the finger: a finger moving left scrolls the page to the right.
	function room(delta, offset, max) {
		return Math.max(0, delta < 0 ? max - offset : offset);
	}

	// axis: "x" or "y" for a move, null for any axis.
	function scrollsByCss(element, axis) {
		for (; element && element.getAttribute; element = element.parentNode) {
			var axes = element.getAttribute('data-adobedps-scrolls');
			if (axes && (axis === null || axes.indexOf(axis) >= 0)) {
				return true;
			}
		}
		return false;
	}

	function report(event) {
		var touch = touchOf(event);
		var move = { x: 0, y: 0, maxX: 0, maxY: 0, handled: false };
		var axis = null;

		if (touch && event.type === 'touchmove') {
			var dx = touch.clientX - bridge.lastX;
			var dy = touch.clientY - bridge.lastY;
			var root = document.documentElement;
			move.x = Math.round(room(dx, window.pageXOffset, root.scrollWidth - window.innerWidth));
			move.y = Math.round(room(dy, window.pageYOffset, root.scrollHeight - window.innerHeight));
			move.maxX = Math.round(Math.abs(dx));
			move.maxY = Math.round(Math.abs(dy));
			axis = move.maxX > move.maxY ? 'x' : 'y';
			bridge.lastMove = move;
		}
		if (touch) {
			bridge.lastX = touch.clientX;
			bridge.lastY = touch.clientY;
		}

		var handled = move.handled = event.defaultPrevented || scrollsByCss(event.target, axis);
		viewerEventBridge.jsEvent(event.type, move.x, move.y, move.maxX, move.maxY, handled);
	}

	// On the window and bubbling, so the page's own handlers have run and defaultPrevented is
	// theirs.
	var types = ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'];
	for (var i = 0; i < types.length; i++) {
		window.addEventListener(types[i], report, false);
	}
})();
