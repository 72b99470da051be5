package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;

import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Contains methods for evaluating information from folio descriptors as an alternative to accessing
 * fully-loaded folio models.
 */
@Singleton
public class FolioDescriptorUtils {

	@Inject
	LibraryModel _libraryModel;


	@Inject
	public FolioDescriptorUtils() { }


	/**
	 * Evaluates the supported orientations for the specified folio descriptor based on all of the
	 * article descriptors in the folio.
	 *
	 * @param folioDescriptor
	 * The folio descriptor
	 *
	 * @return
	 * The lowest common supported orientation for this folio descriptor
	 */
	public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor folioDescriptor) {
		SupportedOrientations orientations = null;
		// An empty descriptor list yields null. The first entry's orientations seed the reduction
		// and may themselves be null.
		if (!folioDescriptor.articleDescriptors.isEmpty()) {
			orientations = folioDescriptor.articleDescriptors.get(0).orientations;
			for (ArticleDescriptor articleDescriptor : folioDescriptor.articleDescriptors) {
				if (articleDescriptor.orientations != null) {
					orientations = SupportedOrientations.lowestCommonSupportedOrientation(orientations,
							articleDescriptor.orientations);
					// Stops early because NONE cannot be narrowed any further.
					if (orientations == SupportedOrientations.NONE) {
						break;
					}
				}
			}
		}
		return orientations;
	}


	/**
	 * Tests whether the folio for the specified folio descriptor is known to the library model and is
	 * ready for viewing.
	 *
	 * @param folioDescriptor
	 * The folio descriptor to test for viewability
	 *
	 * @return
	 * <code>true</code> if the folio for the descriptor exists and is viewable
	 */
	public boolean isViewable(FolioDescriptor folioDescriptor) {
		// A descriptor unknown to the library model counts as not viewable.
		Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
		return folio == null ? false : folio.isViewable();
	}


	/**
	 * Tests whether the specified folio descriptor is a STAGE embedded in another folio.
	 *
	 * @param folioDescriptor
	 * The folio descriptor to test for STAGE status
	 *
	 * @return
	 * <code>true</code> if the folio descriptor is a STAGE
	 */
	public boolean isStage(FolioDescriptor folioDescriptor) {
		// Any non-empty subpath marks a STAGE.
		return !Strings.isNullOrEmpty(folioDescriptor.subpath);
	}

}
