/*
 * Injected by the viewer (DpsWebViewClient) once a page of an article or a web overlay has
 * loaded. A new window the page asks for, by window.open or by a link whose target is another
 * window (such as _blank), is opened by the viewer instead:
 *
 *   viewerEventBridge.openInNewWindow(url)
 *
 * with the absolute URL. navto: and goto: links move the reader, http and file links open in the
 * app's browser, and others in the app of the device that handles them.
 */
(function () {
	if (!window.viewerEventBridge || window.adobeDPSNewWindows) {
		return;
	}
	window.adobeDPSNewWindows = true;

	function absolute(url) {
		var link = document.createElement('a');
		link.href = url;
		return link.href;
	}

	// No window object comes back: the page goes on in its own window.
	window.open = function (url) {
		if (url) {
			viewerEventBridge.openInNewWindow(absolute(String(url)));
		}
		return null;
	};

	document.addEventListener('click', function (event) {
		if (event.defaultPrevented) {
			return;
		}
		for (var element = event.target; element; element = element.parentNode) {
			if ((element.tagName === 'A' || element.tagName === 'AREA') && element.href) {
				var target = (element.getAttribute('target') || '').toLowerCase();
				if (target && target !== '_self' && target !== '_parent' && target !== '_top') {
					event.preventDefault();
					viewerEventBridge.openInNewWindow(element.href);
				}
				return;
			}
		}
	}, false);
})();
