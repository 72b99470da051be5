package air.com.joongang.jsunday.A2013.library.preview;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.Orientation;

import com.google.common.base.Objects;

/**
 * Describes one preview image: the folio, the orientation, the size it is shown at and the folio's
 * preview version for that orientation when the descriptor was made. A height of 0 keeps the
 * image's aspect ratio at the given width.
 */
public class PreviewDescriptor {
	public final Folio folio;
	public final Orientation orientation;
	public final Dimension dimensions;
	public final int version;

	public PreviewDescriptor(Folio folio, Orientation orientation, Dimension dimensions) {
		this.folio = folio;
		this.orientation = orientation;
		this.dimensions = dimensions;
		// The version is read once here. A descriptor made before the folio's preview changes
		// keeps the old version and no longer equals a newer descriptor.
		this.version = folio.getPreviewVersion(orientation);
	}

	/**
	 * Whether both describe the same image apart from its version.
	 */
	boolean matchesIgnoringVersion(PreviewDescriptor other) {
		// Folios are compared by identity, dimensions by equals.
		return folio == other.folio && orientation == other.orientation && dimensions.equals(other.dimensions);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PreviewDescriptor)) {
			return false;
		}
		PreviewDescriptor other = (PreviewDescriptor) obj;
		return matchesIgnoringVersion(other) && version == other.version;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal descriptors hash alike.
		return Objects.hashCode(folio, orientation, dimensions, version);
	}

	@Override
	public String toString() {
		return folio.getId() + " " + orientation + " " + dimensions.width + "x" + dimensions.height + " v" + version;
	}
}
