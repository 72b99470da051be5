/*
 * Action that holds a link URI plus flags for asking for confirmation and for opening inside the
 * app. The constructor sets all three, overriding the field defaults.
 */
package air.com.joongang.jsunday.A2013.foliomodel;

import android.net.Uri;

public final class OpenLinkAction extends OverlayAction
{
	public OpenLinkAction(final Uri uri,
			final boolean requestConfirmation,
			final boolean openInApp) {
		
		this.uri = uri;
		this.requestConfirmation = requestConfirmation;
		this.openInApp = openInApp;
	}

	public Uri uri = null;
	public boolean requestConfirmation = false;
	public boolean openInApp = false;
}
