/*
 * Injected by the viewer (DpsWebViewClient) once a page of an article or a web overlay has
 * loaded. Walks the document for the elements that scroll by CSS (overflow auto or scroll, with
 * more content than room) and marks each with the attribute data-adobedps-scrolls, the axes it
 * scrolls along: "x", "y" or "xy". adobe_event_bridge_early.js reports a touch that moves inside
 * such an element along one of its axes as handled by the page, so the viewer does not page on it.
 * The document's own scrolling is the web view's and is not marked.
 */
(function () {
	function scrolls(overflow) {
		return overflow === 'auto' || overflow === 'scroll';
	}

	var elements = document.getElementsByTagName('*');
	for (var i = 0; i < elements.length; i++) {
		var element = elements[i];
		if (element === document.documentElement || element === document.body) {
			continue;
		}

		var style = window.getComputedStyle(element);
		var axes = '';
		if (scrolls(style.overflowX) && element.scrollWidth > element.clientWidth) {
			axes += 'x';
		}
		if (scrolls(style.overflowY) && element.scrollHeight > element.clientHeight) {
			axes += 'y';
		}

		if (axes) {
			element.setAttribute('data-adobedps-scrolls', axes);
		} else if (element.hasAttribute('data-adobedps-scrolls')) {
			element.removeAttribute('data-adobedps-scrolls');
		}
	}
})();
