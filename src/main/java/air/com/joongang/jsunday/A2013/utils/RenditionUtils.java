package air.com.joongang.jsunday.A2013.utils;

import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RenditionUtils {
	@Inject DeviceUtils _deviceUtils;
	@Inject FolioDescriptorUtils _folioDescriptorUtils;
	@Inject LibraryModel _libraryModel;

	/** Constructor. */
	@Inject
	public RenditionUtils() { }


	/**
	 * Keeps one descriptor per folio key (the issue id, plus the subpath for stage folios). The
	 * first one seen stays until a later one beats it. Once the kept one is viewable, it is never
	 * replaced. The order of the returned list follows the HashMap, not the input. An empty input
	 * gives an empty list.
	 */
	public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> folioDescs) {

		Map<String, FolioDescriptor> filtered = new HashMap<String, FolioDescriptor>();

		Dimension portraitRez = _deviceUtils.getPortraitDisplaySpace();
		Dimension landscapeRez = _deviceUtils.getLandscapeDisplaySpace();
		Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();
		
		for (FolioDescriptor fd : folioDescs) {
			String folioIdentifier = fd.issueId;
			if (_folioDescriptorUtils.isStage(fd)) {
				folioIdentifier += "_" + fd.subpath;
			}
			FolioDescriptor bestMatch = filtered.get(folioIdentifier);
			if (bestMatch == null) {
				filtered.put(folioIdentifier, fd);
			} else if (!_folioDescriptorUtils.isViewable(bestMatch)) {
				// if we have a viewable folio, don't penalize it by choosing a
				// non-viewable rendition
				if (_folioDescriptorUtils.isViewable(fd)) {
					filtered.put(folioIdentifier, fd);
				} else {
					// Reached only when both candidates are non-viewable. A positive result means
					// fd fits the device display better than the current pick.
					int delta = compareFolioRenditions(fd, bestMatch,
							portraitRez, landscapeRez, defaultOrientation);
					if (delta > 0) {
						// fd is a better match than bestMatch, keep it
						filtered.put(folioIdentifier, fd);
					} else if (delta == 0) {
						// if folios' renditions are equally bad, pick the one
						// with the earlier date
						final Date fdDate = fd.date;
						final Date bestMatchDate = bestMatch.date;
						// On a rendition tie, a dated folio beats an undated one and the earlier
						// date wins. If fd has no date it never replaces the current pick.
						if (((fdDate != null) && (bestMatchDate == null))
								|| ((fdDate != null) && (bestMatchDate != null) && fdDate
										.before(bestMatchDate))) {
							filtered.put(folioIdentifier, fd);

						}
					}
				}
			}
		}
		return new ArrayList<FolioDescriptor>(filtered.values());
	}

	/**
	 * Width times height of the target rendition, for example 768 x 1024 = 786432. Large
	 * dimensions can overflow int.
	 */
	protected Integer getFolioPixelCount(FolioDescriptor folioDesc) {
		TargetDimension td = folioDesc.targetDimensions;
		return td.narrowDimension * td.wideDimension;
	}

	/**
	 * Gives 1 for each supported orientation whose rendition covers the display in both
	 * directions, else 0. A null orientation set counts as both orientations.
	 */
	protected Map<Orientation, Integer> largerThanDisplaySpace(
			FolioDescriptor folioDesc, Dimension portraitRez,
			Dimension landscapeRez) {

		Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();
		results.put(Orientation.LANDSCAPE, 0);
		results.put(Orientation.PORTRAIT, 0);
		SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(folioDesc);
		TargetDimension td = folioDesc.targetDimensions;
		
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY) {
			boolean isLargerThanPortraitSpace = (td.narrowDimension >= portraitRez.width && td.wideDimension >= portraitRez.height);
			if (isLargerThanPortraitSpace)
				results.put(Orientation.PORTRAIT, 1);
		}
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY) {
			// In landscape the narrow side is compared with the display height and the wide side
			// with the display width.
			boolean isLargerThanLandscapeSpace = (td.narrowDimension >= landscapeRez.height && td.wideDimension >= landscapeRez.width);
			if ( isLargerThanLandscapeSpace )
				results.put(Orientation.LANDSCAPE, 1);
		}
		
		return results;
	}

	/**
	 * Unused orientations stay at Integer.MAX_VALUE so they always lose the smallest-area
	 * comparison. Zero target dimensions would divide by zero in float, and the cast then clamps
	 * the result.
	 */
	protected Map<Orientation, Integer> getFolioLetterBoxArea(
			FolioDescriptor folioDesc, Dimension portraitRez,
			Dimension landscapeRez) {

		Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();
		results.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
		results.put(Orientation.PORTRAIT, Integer.MAX_VALUE);
		SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(folioDesc);
		TargetDimension td = folioDesc.targetDimensions;
		
		/*
         * The hypothetical letterbox area is computed separately for portrait
         * mode and landscape mode, for each orientation the folio supports.
         */
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY) {
			//determine the hypothetical letterbox area for the portrait rendition for portrait mode
			int scaledNarrowDimension = (int) (portraitRez.height * ((float) td.narrowDimension) / td.wideDimension);
			int letterboxArea = 0;
			if (scaledNarrowDimension > portraitRez.width) {
				// scale according to width not height
				int scaledWideDimension = (int) (portraitRez.width * ((float)td.wideDimension) / td.narrowDimension);
				// With the example numbers: the scaled height is 800*1024/768 = 1066, so the area
				// is 800*(1280-1066) = 171200.
				letterboxArea = portraitRez.width * (portraitRez.height - scaledWideDimension);
			} else {
				letterboxArea = portraitRez.height * (portraitRez.width - scaledNarrowDimension);
			}
			
			results.put(Orientation.PORTRAIT, letterboxArea);
			
		}
		
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY) {
			//determine the hypothetical letterbox area for the landscape rendition for landscape mode
			int scaledWideDimension = (int) (landscapeRez.height * ((float) td.wideDimension) / td.narrowDimension);
			int letterboxArea = 0;
			if (scaledWideDimension > landscapeRez.width) {
				// scale according to width not height
				int scaledNarrowDimension = (int)(landscapeRez.width * ((float) td.narrowDimension) / td.wideDimension);
				letterboxArea = landscapeRez.width * (landscapeRez.height - scaledNarrowDimension);
			} else {
                letterboxArea = landscapeRez.height * (landscapeRez.width - scaledWideDimension);
			}
			
			results.put(Orientation.LANDSCAPE, letterboxArea);
			
		}
		
		return results;
	}

	/**
	 * Gives 1 per supported orientation whose rendition exactly equals the display space. This
	 * becomes 2 when that orientation is the current one, so an exact match in the current
	 * orientation counts for more.
	 */
	protected Map<Orientation, Integer> matchDisplaySpace(
			FolioDescriptor folioDesc, Dimension portraitRez,
			Dimension landscapeRez, Orientation currentOrientation) {

		Map<Orientation, Integer> results = new HashMap<Orientation, Integer>();
		results.put(Orientation.LANDSCAPE, 0);
		results.put(Orientation.PORTRAIT, 0);
		SupportedOrientations orientations = _folioDescriptorUtils.evaluateSupportedOrientations(folioDesc);
		TargetDimension td = folioDesc.targetDimensions;
		
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.PORTRAIT_ONLY) {
			boolean isMatchingPortraitSpace = (td.narrowDimension == portraitRez.width && td.wideDimension == portraitRez.height);
			if (isMatchingPortraitSpace){
				int matchScore = 1;
                if (currentOrientation == Orientation.PORTRAIT)
                	matchScore = 2;
				results.put(Orientation.PORTRAIT, matchScore);
			}
		}
		if (orientations == null || orientations == SupportedOrientations.BOTH || orientations == SupportedOrientations.LANDSCAPE_ONLY) {
			boolean isMatchingLandscapeSpace = (td.narrowDimension == landscapeRez.height && td.wideDimension == landscapeRez.width);
			if (isMatchingLandscapeSpace ) {
				int matchScore = 1;
				if (currentOrientation == Orientation.LANDSCAPE)
            		matchScore = 2;
				results.put(Orientation.LANDSCAPE, matchScore);
			}
		}
		
		return results;
	}

	/**
	 * Positive if fd1 is the better fit, negative if fd2 is, 0 if they are equal. The checks run
	 * in order: exact matches, then coverage of the display, then pixel count, then the smallest
	 * letterbox in the current orientation, then in the other orientation.
	 */
	protected int compareFolioRenditions(FolioDescriptor fd1,
			FolioDescriptor fd2, Dimension portraitRez, Dimension landscapeRez,
			Orientation currentOrientation) {

		int decision = 0;

		Map<Orientation, Integer> matches1 = matchDisplaySpace(fd1,
				portraitRez, landscapeRez, currentOrientation);
		Integer matches1count = matches1.get(Orientation.PORTRAIT)
				+ matches1.get(Orientation.LANDSCAPE);
		Map<Orientation, Integer> matches2 = matchDisplaySpace(fd2,
				portraitRez, landscapeRez, currentOrientation);
		Integer matches2count = matches2.get(Orientation.PORTRAIT)
				+ matches2.get(Orientation.LANDSCAPE);

		// Any exact match on either side settles the decision by the summed match scores (0 to 4).
		if ( (matches1count > 0) || (matches2count > 0) ) {
			// The easiest case, if one folio matches the orientation and the
			// other does not, choose the one that does
			decision = matches1count.compareTo(matches2count);
		} else {

			// Count the orientations in which each rendition is at least as
			// large as the display area
			Map<Orientation, Integer> larger1CountEachOrientation = largerThanDisplaySpace(
					fd1, portraitRez, landscapeRez);
			Integer portraitAreaLarger1 = larger1CountEachOrientation.get(Orientation.PORTRAIT);
			// Despite its name, this is the total count of covered orientations (0 to 2) across
			// portrait and landscape.
			Integer landscapeAreaLarger1 = larger1CountEachOrientation.get(Orientation.LANDSCAPE)
					+ portraitAreaLarger1;
			Map<Orientation, Integer> larger2CountEachOrientation = largerThanDisplaySpace(
					fd2, portraitRez, landscapeRez);
			Integer portraitAreaLarger2 = larger2CountEachOrientation.get(Orientation.PORTRAIT);
			Integer landscapeAreaLarger2 = larger2CountEachOrientation.get(Orientation.LANDSCAPE)
					+ portraitAreaLarger2;

			// The product is zero when at least one side covers no orientation. Only when both
			// cover at least one does the letterbox comparison run.
			if (landscapeAreaLarger1 * landscapeAreaLarger2 == 0) {
				// If only one has a larger-than-display-space rendition, choose
				// it
				if (landscapeAreaLarger1 != landscapeAreaLarger2) {
					decision = landscapeAreaLarger1.compareTo(landscapeAreaLarger2);

				} else {
					// if both fd's are the same size, pick the higher-rez one
					decision = getFolioPixelCount(fd1).compareTo(getFolioPixelCount(fd2));
				}
			} else {

				// try and find the best fit considering just the amount of
				// hypothetical letterboxing for each rendition
				Map<Orientation, Integer> part1 = getFolioLetterBoxArea(fd1,
						portraitRez, landscapeRez);
				Integer area1 = part1.get(currentOrientation);
				Map<Orientation, Integer> part2 = getFolioLetterBoxArea(fd2,
						portraitRez, landscapeRez);
				Integer area2 = part2.get(currentOrientation);

				//  Since we want the one with the *smallest* area, the comparison needs to be negated
				decision = -area1.compareTo(area2);
				
				//as a final effort, see if one has less amount of hypothetical letterboxing for the other orientation.
				if (decision == 0) {
					
					Orientation otherOrientation;
					if (currentOrientation == Orientation.PORTRAIT) {
						otherOrientation = Orientation.LANDSCAPE;
					} else {
						otherOrientation = Orientation.PORTRAIT;
					}
					
					decision = -(part1.get(otherOrientation)).compareTo(part2.get(otherOrientation));
				}
			}
		}

		return decision;
	}

}
