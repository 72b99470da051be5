/*
 * Turns a Folio.xml stream into descriptors in one pull-parser pass. The document is first read
 * into ContentStack values, each carrying a copy of the folio element's attributes;
 * readArticleFolioXml or readFolioXml then builds a descriptor from them. Overlays are read
 * recursively. Containers become scrollable frames or multi-state objects, and slideshows become a
 * multi-state object plus buttons with generated bindings; other overlays get their assets placed
 * by tag and orientation. For articles, the assets are laid out into tiles along the article and
 * each overlay is put on the tile holding its centre. The reader keeps no per-read state of its
 * own, and every parse, number or enum error ends as a FolioReaderException with the stream
 * closed.
 */
package air.com.joongang.jsunday.A2013.foliomodel.parser;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.AdOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.Asset;
import air.com.joongang.jsunday.A2013.foliomodel.AudioOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.BaseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.BindableOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ButtonOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ChangeStateOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.Dimension;
import air.com.joongang.jsunday.A2013.foliomodel.HorizontalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.HtmlAsset;
import air.com.joongang.jsunday.A2013.foliomodel.HyperlinkOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.IOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.ImageOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImagePanOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.ImageSequenceOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.LayoutType;
import air.com.joongang.jsunday.A2013.foliomodel.MatchOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.MultiStateOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.NextStateOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.OnEventOverlayBinding;
import air.com.joongang.jsunday.A2013.foliomodel.OpenLinkAction;
import air.com.joongang.jsunday.A2013.foliomodel.Overlay;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayActionGroup;
import air.com.joongang.jsunday.A2013.foliomodel.OverlayEvent;
import air.com.joongang.jsunday.A2013.foliomodel.PanoramaOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.PauseOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.PdfAsset;
import air.com.joongang.jsunday.A2013.foliomodel.PlaySlideshowOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.RasterAsset;
import air.com.joongang.jsunday.A2013.foliomodel.ResetOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.ScalingBehavior;
import air.com.joongang.jsunday.A2013.foliomodel.ScrollableFrameOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.SetPropertyOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.SleepOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StartOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.StopOverlayAction;
import air.com.joongang.jsunday.A2013.foliomodel.SupportedOrientations;
import air.com.joongang.jsunday.A2013.foliomodel.TargetDimension;
import air.com.joongang.jsunday.A2013.foliomodel.Tile;
import air.com.joongang.jsunday.A2013.foliomodel.VerticalJustification;
import air.com.joongang.jsunday.A2013.foliomodel.VideoOverlay;
import air.com.joongang.jsunday.A2013.foliomodel.WebviewOverlay;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.utils.BaseXmlParser;
import air.com.joongang.jsunday.A2013.utils.Version;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the Folio.xml manifests of a folio: the one in each article's folder, which describes the
 * article's pages and overlays, and the one at the top of a folio folder on storage, which lists
 * the articles (each in the sub-folder named by its id).
 * <p>
 * Format. Attribute names are those of the fields they fill; booleans are {@code true}/{@code
 * false}, colours {@code #RRGGBB} or {@code #AARRGGBB}, dates {@code yyyy-MM-dd'T'HH:mm:ss'Z'}
 * (UTC), file paths relative to the folder of the Folio.xml. Sizes and bounds are in points of
 * the folio's target dimensions.
 * <pre>
 * &lt;folio id version targetViewerVersion(default 20.0) orientation(always|portrait|landscape|never)
 *        bindingDirection(left|right) targetDimensions("1024x768") date lastUpdated magazineTitle folioNumber&gt;
 *   &lt;contentStacks&gt;
 *     &lt;contentStack id contentId layout(vertical|horizontal) smoothScrolling(never|always|portrait|landscape)
 *        alwaysDisplayOverlays enableZooming lastUpdated subFolio toc(thumbnail path) hasPhoto hasVideo
 *        hasAudio hasSlideshow isAdvertisement hideFromToc isTrustedContent&gt;
 *       &lt;metadata&gt; &lt;title/&gt; &lt;description/&gt; &lt;author/&gt; &lt;kicker/&gt; &lt;section/&gt; &lt;tag/&gt;* &lt;intent/&gt;*
 *         &lt;property name&gt;value&lt;/property&gt;* &lt;/metadata&gt;
 *       &lt;content&gt;
 *         &lt;assets orientation(portrait|landscape)&gt;
 *           &lt;asset&gt; &lt;rendition role(content|thumbnail|scrubber) type(raster|pdf|web) source width height
 *             paginated includesOverlays/&gt;* &lt;/asset&gt;*
 *         &lt;/assets&gt;*
 *         &lt;overlays&gt; &lt;overlay/&gt;* &lt;/overlays&gt;
 *       &lt;/content&gt;
 *     &lt;/contentStack&gt;*
 *   &lt;/contentStacks&gt;
 * &lt;/folio&gt;
 * </pre>
 * The article's Folio.xml has one content stack with its content; the folio's lists one per
 * article, in reading order, without content. Each asset is one page-sized (or, for smooth
 * scrolling, longer) piece of the article, laid out one after another down (vertical) or across
 * (horizontal) the article; a PDF content rendition with {@code paginated="true"} has one PDF page
 * per folio page. A PDF page shows over its raster thumbnail, so PDF assets need one.
 * <p>
 * An overlay is {@code <overlay id type label>} with {@code <portraitBounds x y width height/>} and
 * {@code <landscapeBounds .../>} (it shows in each orientation it has bounds for; bounds of nested
 * overlays are relative to their parent, others to the article), the attributes of its type, its
 * assets {@code <asset id tag orientation type(raster|pdf) source width height/>} and, for buttons and
 * containers, {@code <bindings>}. Types, their attributes and asset tags:
 * <ul>
 * <li>image: backgroundColor scalingBehavior(isomorphic|anisomorphic|none)
 * verticalJustification(top|center|bottom) horizontalJustification(left|center|right)
 * pdfBackgroundColor; tags image, pdfThumbnail.</li>
 * <li>imagepan: anchorPoint("0.5,0.5"), {@code <portraitInitialViewport/>}
 * {@code <landscapeInitialViewport/>} (x y width height); tag image.</li>
 * <li>button: stateTransitionDuration; tags normal, down, disabled, selected.</li>
 * <li>hyperlink: uri uriDescription requestNavigationConfirmation openInApplication; tags up, down.
 * Its uri, like openLink's, is kept as written: one without a scheme names a file of the folio's
 * HTMLResources, which following the link resolves.</li>
 * <li>audio: uri autoStart autoStartDelay continuePlayingInBackground; tags play, pause.</li>
 * <li>video: uri playInContext showControlsByDefault autoStart autoStartDelay hideWhenFinishedPlaying
 * allowPause.</li>
 * <li>webview: uri hasSoftBottom autoStart autoStartDelay useTransparentBackground
 * userInteractionEnabled scaleContentToFit isTrustedContent.</li>
 * <li>360: circularViewEnabled swipeEnabled tapEnabled framesPerSecond autoStart autoStartDelay
 * loopCount autoPlayStopAtLast reverseImageOrder; tag frame, in order.</li>
 * <li>panorama: upLimit downLimit leftLimit rightLimit rotX rotY initialFieldOfView minFieldOfView
 * maxFieldOfView useRectilinearFieldOfView; tags front, right, back, left, top, bottom.</li>
 * <li>ad: provider slotName; {@code <keyword/>*} {@code <blockingKeyword/>*}
 * {@code <keyValue key>value</keyValue>*}.</li>
 * <li>scrollable frame: showScrollIndicators allowVerticalScroll allowHorizontalScroll,
 * {@code <portraitScrollableBounds/>} {@code <landscapeScrollableBounds/>},
 * {@code <overlays>} of its content.</li>
 * <li>container: layoutPolicy(none|snap) showScrollIndicators hiddenUntilTriggered
 * circularViewEnabled stateTransitionDuration defaultState, {@code <overlays>},
 * {@code <states><state name><overlayRef id/>*</state>*</states>},
 * {@code <events><event type(verticalSwipe|horizontalSwipe) handler(scroll|changeState)
 * reverseDirection/>*</events>}. With states it is a multi-state object; without, a scrollable
 * frame scrolling the ways its scroll events allow.</li>
 * <li>slideshow: crossFadeImages crossFadeImageDelay(s) defaultSelected autoStart autoStartDelay(s)
 * loopCount reverseImageOrder tapEnabled swipeEnabled swipeStop autoTransitionDuration(s)
 * autoPlayStopAtLast; its slides are assets with ids, in order, besides the buttons' images;
 * {@code <portraitLayout>}/{@code <landscapeLayout>} hold {@code <displayBounds/>} and
 * {@code <button targetId defaultId selectedId stopEnabled x y width height/>*}. It becomes a
 * multi-state object (one state per image) and a button per layout button.</li>
 * </ul>
 * Bindings: {@code <onEvent type(click|doubleclick|enterview) target>} holding one action or
 * group, and {@code <match target attributeToMatch valueToMatch attributeToSet valueToSetIfMatch
 * valueToSetIfNoMatch/>}. An action is {@code <action type target loopCount ...>} with type
 * changeState(state), nextState(isForwardDirection stopAtEnd), openLink(uri requestConfirmation
 * openInApp), pause, playSlideshow(stopAtEnd delayInMs reverseDirection toggle
 * stateTransitionDurationInMs), reset, setProperty(propertyName propertyValue), sleep(timeInMs),
 * start(stopAtEnd) or stop; a group is {@code <group type(sequence|parallel) loopCount>} of
 * actions and groups.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser
{
	/**
	 * A face's position in this array is its slot in the panorama's portraitAssets and
	 * landscapeAssets arrays; for example, an asset tagged "back" goes in slot 2 and one tagged
	 * "top" in slot 4.
	 */
	private static final String[] PANORAMA_FACES = {"front", "right", "back", "left", "top", "bottom"};

	@Inject
	public FolioXmlReader()
	{
	}

	/**
	 * Reads an article's Folio.xml into a descriptor with its pages (tiles), their overlays and its
	 * metadata; root is the article's folder. Horizontal articles of right-bound folios are laid
	 * out from the right. The stream is closed.
	 */
	public ArticleDescriptor readArticleFolioXml(InputStream stream, File root, boolean isRightBinding) throws FolioReaderException
	{
		// readContentStacks closes the stream whatever happens.
		List<ContentStack> stacks = readContentStacks(stream, root);
		if (stacks.isEmpty())
			throw new FolioReaderException("The article's Folio.xml has no content stack");

		// Any stacks after the first are parsed and then ignored.
		ContentStack stack = stacks.get(0);
		ArticleDescriptor descriptor = new ArticleDescriptor();
		fillArticleDescriptor(descriptor, stack);
		descriptor.root = root;

		TargetDimension dims = stack.targetDimensions;
		// Pages come from the folio's target dimensions. Example: narrow 768 and wide 1024 give a
		// 768x1024 portrait page and a 1024x768 landscape page. Without target dimensions both are
		// null, so PDFs are not split into pages and page counts fall back to tile counts.
		Dimension portraitPage = dims != null ? new Dimension(dims.narrowDimension, dims.wideDimension) : null;
		Dimension landscapePage = dims != null ? new Dimension(dims.wideDimension, dims.narrowDimension) : null;
		// Tiles must be built before the page counts, because countPages measures how far the
		// tiles reach.
		descriptor.portraitTiles = createTiles(stack, stack.portraitAssets, stack.portraitOverlays, portraitPage, false, isRightBinding);
		descriptor.landscapeTiles = createTiles(stack, stack.landscapeAssets, stack.landscapeOverlays, landscapePage, true, isRightBinding);
		descriptor.portraitPages = countPages(stack.layout, descriptor.portraitTiles, portraitPage);
		descriptor.landscapePages = countPages(stack.layout, descriptor.landscapeTiles, landscapePage);
		// The first asset's thumbnail stands for the article in each orientation.
		descriptor.portraitThumbnail = firstThumbnail(stack.portraitAssets);
		descriptor.landscapeThumbnail = firstThumbnail(stack.landscapeAssets);
		return descriptor;
	}

	/**
	 * Reads the Folio.xml at the top of a folio folder: the folio's values and its articles, each
	 * installed in the sub-folder named by its id. The stream is closed.
	 */
	public FolioDescriptor readFolioXml(InputStream stream, File root) throws FolioReaderException
	{
		List<ContentStack> stacks = readContentStacks(stream, root);
		if (stacks.isEmpty())
			throw new FolioReaderException("The folio's Folio.xml lists no articles");

		FolioDescriptor descriptor = new FolioDescriptor();
		ContentStack first = stacks.get(0);
		// Folio-level values come from the first stack; every stack carries the same copy of them.
		descriptor.id = first.id;
		descriptor.formatVersion = first.formatVersion;
		descriptor.targetViewerVersion = first.targetViewerVersion;
		descriptor.orientation = first.orientation;
		descriptor.isRightBinding = first.isRightBinding;
		descriptor.targetDimensions = first.targetDimensions;
		descriptor.date = first.date;
		descriptor.lastUpdated = first.lastUpdated;
		descriptor.magazineTitle = first.magazineTitle;
		descriptor.folioNumber = first.folioNumber;
		descriptor.root = root;

		for (int i = 0; i < stacks.size(); i++)
		{
			ContentStack stack = stacks.get(i);
			ArticleInstallationDescriptor article = new ArticleInstallationDescriptor();
			fillArticleDescriptor(article, stack);
			// index is the stack's position in document order, which is the reading order.
			article.index = i;
			// The folder is named by the content stack's own id attribute (contentId), not by the
			// folio id.
			article.root = new File(root, stack.contentId);
			article.isInstalled = true;
			descriptor.articleDescriptors.add(article);
		}
		return descriptor;
	}

	// ********************************************************************************
	// Document

	/**
	 * Each content stack also carries the values of the folio element around it.
	 */
	private List<ContentStack> readContentStacks(InputStream stream, File root) throws FolioReaderException
	{
		try
		{
			XmlPullParser parser = createParser(stream);
			// Moves to the first start tag and throws XmlPullParserException unless the root is
			// <folio>.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "folio");

			// A ContentStack used only to hold the folio element's attributes; readContentStack
			// copies them into each real stack.
			ContentStack folio = new ContentStack();
			// Must run now, while the parser is still on the <folio> start tag, because attributes
			// are only readable there.
			readFolioAttributes(parser, folio);

			List<ContentStack> stacks = new ArrayList<ContentStack>();
			// nextTag skips whitespace and returns END_TAG at </folio>, which ends the loop. It
			// throws on any other text, so an element holding text has to be read with nextText
			// instead.
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equals("contentStacks"))
				{
					while (parser.nextTag() == XmlPullParser.START_TAG)
					{
						// Only <contentStack> children count; anything else under <contentStacks>
						// or <folio> is logged and skipped, so stacks keep document order.
						if (parser.getName().equals("contentStack"))
							stacks.add(readContentStack(parser, folio, root));
						else
							skipUnknown(parser);
					}
				}
				else
				{
					skipUnknown(parser);
				}
			}
			return stacks;
		}
		catch (XmlPullParserException e)
		{
			// Every failure is rethrown as FolioReaderException with its cause kept, so callers
			// handle a single exception type.
			throw new FolioReaderException(e);
		}
		catch (IOException e)
		{
			throw new FolioReaderException(e);
		}
		catch (IllegalArgumentException e)
		{
			// Unknown enumeration values, bad numbers and bad dimensions.
			throw new FolioReaderException(e);
		}
		catch (ParseException e)
		{
			throw new FolioReaderException(e);
		}
		finally
		{
			try
			{
				// Closed in finally, so both the normal path and every failure path release the
				// stream. A close failure is only logged and does not replace the result or the
				// exception in flight.
				stream.close();
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, e, "Could not close the Folio.xml stream");
			}
		}
	}

	private void readFolioAttributes(XmlPullParser parser, ContentStack folio) throws ParseException
	{
		// folio.id is the folio element's id; a stack's own id goes to contentId later.
		folio.id = parser.getAttributeValue(null, "id");
		String version = parser.getAttributeValue(null, "version");
		folio.formatVersion = version != null ? Version.fromString(version) : null;
		String viewerVersion = parser.getAttributeValue(null, "targetViewerVersion");
		// A missing targetViewerVersion takes
		// FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION, while a missing version stays
		// null.
		folio.targetViewerVersion = viewerVersion != null ? Version.fromString(viewerVersion) : FolioXmlParserConstants.DEFAULT_TARGET_VIEWER_VERSION;
		String orientation = parser.getAttributeValue(null, "orientation");
		// A missing orientation means BOTH.
		folio.orientation = orientation != null ? SupportedOrientations.fromString(orientation) : SupportedOrientations.BOTH;
		// Only "right", in any letter case, makes a right-bound folio; a missing value or any
		// other value means left.
		folio.isRightBinding = "right".equalsIgnoreCase(parser.getAttributeValue(null, "bindingDirection"));
		String dimensions = parser.getAttributeValue(null, "targetDimensions");
		// A missing targetDimensions stays null, which turns off PDF pagination and page measuring
		// in readArticleFolioXml.
		folio.targetDimensions = dimensions != null ? TargetDimension.fromString(dimensions) : null;
		folio.date = readDate(parser, "date");
		folio.lastUpdated = readDate(parser, "lastUpdated");
		folio.magazineTitle = parser.getAttributeValue(null, "magazineTitle");
		folio.folioNumber = parser.getAttributeValue(null, "folioNumber");
	}

	private ContentStack readContentStack(XmlPullParser parser, ContentStack folio, File root)
		throws XmlPullParserException, IOException, ParseException
	{
		ContentStack stack = new ContentStack();
		// The folio values are copied first so the stack's own attributes below can override them,
		// as lastUpdated does.
		stack.id = folio.id;
		stack.formatVersion = folio.formatVersion;
		stack.targetViewerVersion = folio.targetViewerVersion;
		stack.orientation = folio.orientation;
		stack.isRightBinding = folio.isRightBinding;
		stack.targetDimensions = folio.targetDimensions;
		stack.date = folio.date;
		stack.lastUpdated = folio.lastUpdated;
		stack.magazineTitle = folio.magazineTitle;
		stack.folioNumber = folio.folioNumber;
		stack.root = root;

		stack.contentId = parser.getAttributeValue(null, "id");
		// layout and smoothScrolling keep ContentStack's initial values when their attribute is
		// missing.
		String layout = parser.getAttributeValue(null, "layout");
		if (layout != null)
			stack.layout = LayoutType.fromString(layout);
		String smoothScrolling = parser.getAttributeValue(null, "smoothScrolling");
		if (smoothScrolling != null)
			stack.smoothScrolling = SupportedOrientations.fromString(smoothScrolling);
		// Passing the field as the default keeps ContentStack's initial value for any flag left
		// out.
		stack.alwaysDisplayOverlays = readBoolean(parser, "alwaysDisplayOverlays", stack.alwaysDisplayOverlays);
		stack.enableZooming = readBoolean(parser, "enableZooming", stack.enableZooming);
		// The stack's lastUpdated replaces the folio's only when the stack gives one.
		Date lastUpdated = readDate(parser, "lastUpdated");
		if (lastUpdated != null)
			stack.lastUpdated = lastUpdated;
		stack.subFolio = parser.getAttributeValue(null, "subFolio");
		String toc = parser.getAttributeValue(null, "toc");
		// The toc path is parsed as written and not resolved against root; only its path is used
		// later.
		stack.toc = toc != null ? Uri.parse(toc) : null;
		stack.hasPhoto = readBoolean(parser, "hasPhoto", stack.hasPhoto);
		stack.hasVideo = readBoolean(parser, "hasVideo", stack.hasVideo);
		stack.hasAudio = readBoolean(parser, "hasAudio", stack.hasAudio);
		stack.hasSlideshow = readBoolean(parser, "hasSlideshow", stack.hasSlideshow);
		stack.isAdvertisement = readBoolean(parser, "isAdvertisement", stack.isAdvertisement);
		stack.hideFromToc = readBoolean(parser, "hideFromToc", stack.hideFromToc);
		stack.isTrustedContent = readBoolean(parser, "isTrustedContent", stack.isTrustedContent);

		// Children may come in any order. With several <metadata> or <content> elements, values
		// read later overwrite earlier ones.
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("metadata"))
				readMetadata(parser, stack);
			else if (name.equals("content"))
				readContent(parser, stack, root);
			else
				skipUnknown(parser);
		}
		return stack;
	}

	private void readMetadata(XmlPullParser parser, ContentStack stack) throws XmlPullParserException, IOException
	{
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("title"))
				stack.title = parser.nextText();
			else if (name.equals("description"))
				stack.description = parser.nextText();
			else if (name.equals("author"))
				stack.author = parser.nextText();
			else if (name.equals("kicker"))
				stack.kicker = parser.nextText();
			else if (name.equals("section"))
				stack.section = parser.nextText();
			else if (name.equals("tag"))
				stack.tags.add(parser.nextText());
			else if (name.equals("intent"))
				stack.intents.add(parser.nextText());
			else if (name.equals("property"))
			{
				// The name attribute must be read before nextText, because attributes are only
				// available while the parser is on the start tag.
				String key = parser.getAttributeValue(null, "name");
				stack.otherMetadata.put(key, parser.nextText());
			}
			else
				skipUnknown(parser);
		}
	}

	private void readContent(XmlPullParser parser, ContentStack stack, File root)
		throws XmlPullParserException, IOException
	{
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("assets"))
			{
				// The orientation is read before readAssets moves the parser off the <assets> tag.
				// Anything but "landscape" counts as portrait, and a second <assets> element of
				// the same orientation replaces the first.
				boolean isLandscape = isLandscape(parser);
				List<ContentStackAsset> assets = readAssets(parser, root);
				if (isLandscape)
					stack.landscapeAssets = assets;
				else
					stack.portraitAssets = assets;
			}
			else if (name.equals("overlays"))
			{
				List<Overlay> overlays = readOverlays(parser, root);
				// Fresh lists each time, so a later <overlays> element replaces both lists rather
				// than adding to them; an overlay with bounds in both orientations is in both
				// lists.
				stack.portraitOverlays = new ArrayList<Overlay>();
				stack.landscapeOverlays = new ArrayList<Overlay>();
				addByOrientation(overlays, stack.portraitOverlays, stack.landscapeOverlays);
			}
			else
				skipUnknown(parser);
		}
	}

	private List<ContentStackAsset> readAssets(XmlPullParser parser, File root) throws XmlPullParserException, IOException
	{
		List<ContentStackAsset> assets = new ArrayList<ContentStackAsset>();
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (!parser.getName().equals("asset"))
			{
				skipUnknown(parser);
				continue;
			}

			ContentStackAsset asset = new ContentStackAsset();
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				if (!parser.getName().equals("rendition"))
				{
					skipUnknown(parser);
					continue;
				}

				// A missing or unknown role makes the rendition the content; a later rendition of
				// the same role replaces an earlier one.
				String role = parser.getAttributeValue(null, "role");
				AssetRendition rendition = new AssetRendition();
				// type is required: without it requireAttribute throws and the whole read fails.
				rendition.type = AssetType.fromString(requireAttribute(parser, "type"));
				// Source paths are resolved against root into file URIs.
				rendition.source = fileUri(root, parser.getAttributeValue(null, "source"));
				rendition.size = readSize(parser);
				rendition.paginated = readBoolean(parser, "paginated", rendition.paginated);
				rendition.includesOverlays = readBoolean(parser, "includesOverlays", rendition.includesOverlays);
				// Moves to </rendition>, so a rendition may have no child elements.
				parser.nextTag();

				if ("thumbnail".equals(role))
					asset.thumbnail = rendition;
				else if ("scrubber".equals(role))
					asset.scrubber = rendition;
				else
					asset.content = rendition;
			}
			// Assets with no content rendition are still listed; createTiles skips them.
			assets.add(asset);
		}
		return assets;
	}

	// ********************************************************************************
	// Overlays

	private List<Overlay> readOverlays(XmlPullParser parser, File root) throws XmlPullParserException, IOException
	{
		List<Overlay> overlays = new ArrayList<Overlay>();
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (parser.getName().equals("overlay"))
				overlays.addAll(readOverlay(parser, root));
			else
				skipUnknown(parser);
		}
		return overlays;
	}

	/**
	 * Most overlays read as one; a slideshow gives its multi-state object and its buttons, and an
	 * application overlay, which the viewer does not show, none.
	 */
	private List<Overlay> readOverlay(XmlPullParser parser, File root) throws XmlPullParserException, IOException
	{
		String id = parser.getAttributeValue(null, "id");
		// Each type's attribute reader below runs while the parser is still on the <overlay> start
		// tag, before the child loop moves on.
		OverlayType type = OverlayType.fromString(parser.getAttributeValue(null, "type"));
		List<Overlay> result = new ArrayList<Overlay>();

		Overlay overlay;
		switch (type)
		{
			case AD:
				overlay = readAdAttributes(parser, new AdOverlay(id));
				break;
			case AUDIO:
				overlay = readAudioAttributes(parser, new AudioOverlay(id), root);
				break;
			case BUTTON:
				ButtonOverlay button = new ButtonOverlay(id);
				// The button's own default is kept when the attribute is missing.
				button.stateTransitionDuration = readInt(parser, "stateTransitionDuration", button.stateTransitionDuration);
				overlay = button;
				break;
			case CONTAINER:
				overlay = readContainerAttributes(parser, new ContainerOverlay(id));
				break;
			case HYPERLINK:
				overlay = readHyperlinkAttributes(parser, new HyperlinkOverlay(id), root);
				break;
			case IMAGE:
				overlay = readImageAttributes(parser, new ImageOverlay(id));
				break;
			case IMAGE_PAN:
				overlay = readImagePanAttributes(parser, new ImagePanOverlay(id));
				break;
			case IMAGE_SEQUENCE:
				overlay = readImageSequenceAttributes(parser, new ImageSequenceOverlay(id));
				break;
			case PANORAMA:
				overlay = readPanoramaAttributes(parser, new PanoramaOverlay(id));
				break;
			case SCROLLABLE_FRAME:
				overlay = readScrollableFrameAttributes(parser, new ScrollableFrameOverlay(id));
				break;
			case SLIDESHOW:
				overlay = readSlideshowAttributes(parser, new SlideshowOverlay(id));
				break;
			case VIDEO:
				overlay = readVideoAttributes(parser, new VideoOverlay(id), root);
				break;
			case WEBVIEW:
				overlay = readWebviewAttributes(parser, new WebviewOverlay(id), root);
				break;
			default:
				// Skips the whole element, children included, and logs a warning with its id and
				// type.
				DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Skipping overlay %s of type %s, which the viewer does not show", id, type);
				skipTag(parser);
				return result;
		}
		// The label is read after the switch; this is still valid because no branch that reaches
		// here has moved the parser.
		overlay.contentDescriptionForAutomation = parser.getAttributeValue(null, "label");

		List<OverlayAsset> assets = new ArrayList<OverlayAsset>();
		List<Overlay> children = new ArrayList<Overlay>();
		// Child elements may come in any order. Bounds, assets and nested overlays are collected
		// here and applied only after the loop.
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("portraitBounds"))
				overlay.portraitBounds = readRect(parser);
			else if (name.equals("landscapeBounds"))
				overlay.landscapeBounds = readRect(parser);
			else if (name.equals("asset"))
				assets.add(readOverlayAsset(parser));
			else if (name.equals("overlays"))
				children.addAll(readOverlays(parser, root));
			else if (name.equals("bindings") && overlay instanceof BindableOverlay)
				readBindings(parser, ((BindableOverlay) overlay).bindings, root);
			else if (!readTypeElement(parser, overlay))
				skipUnknown(parser);
		}

		if (overlay instanceof ContainerOverlay)
		{
			ContainerOverlay container = (ContainerOverlay) overlay;
			// Children are split by orientation before conversion, because convertContainer works
			// on the orientation lists.
			addByOrientation(children, container.portraitChildren, container.landscapeChildren);
			result.add(convertContainer(container));
		}
		else if (overlay instanceof ScrollableFrameOverlay)
		{
			ScrollableFrameOverlay frame = (ScrollableFrameOverlay) overlay;
			addByOrientation(children, frame.portraitChildren, frame.landscapeChildren);
			// Chunk grids need both the children and the scrollable bounds, so they are built only
			// after the whole element has been read.
			fillChunkGrids(frame);
			result.add(frame);
		}
		else if (overlay instanceof SlideshowOverlay)
		{
			// Slideshow assets are slides and button images keyed by id, so they go to
			// convertSlideshow instead of applyAssets.
			result.addAll(convertSlideshow((SlideshowOverlay) overlay, assets, root));
		}
		else
		{
			// Types that applyAssets has no branch for, such as video, webview and ad, ignore
			// their assets.
			applyAssets(overlay, assets, root);
			result.add(overlay);
		}
		return result;
	}

	/**
	 * Reads the elements only some overlay types have; false if the element is none of them.
	 */
	private boolean readTypeElement(XmlPullParser parser, Overlay overlay) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		// Each test pairs a type with an element name, so an element that belongs to another type
		// falls through and returns false.
		if (overlay instanceof ImagePanOverlay && name.equals("portraitInitialViewport"))
			((ImagePanOverlay) overlay).portraitInitialViewport = readRect(parser);
		else if (overlay instanceof ImagePanOverlay && name.equals("landscapeInitialViewport"))
			((ImagePanOverlay) overlay).landscapeInitialViewport = readRect(parser);
		else if (overlay instanceof ScrollableFrameOverlay && name.equals("portraitScrollableBounds"))
			((ScrollableFrameOverlay) overlay).portraitScrollableBounds = readRect(parser);
		else if (overlay instanceof ScrollableFrameOverlay && name.equals("landscapeScrollableBounds"))
			((ScrollableFrameOverlay) overlay).landscapeScrollableBounds = readRect(parser);
		else if (overlay instanceof AdOverlay && name.equals("keyword"))
			((AdOverlay) overlay).keywords.add(parser.nextText());
		else if (overlay instanceof AdOverlay && name.equals("blockingKeyword"))
			((AdOverlay) overlay).blockingKeywords.add(parser.nextText());
		else if (overlay instanceof AdOverlay && name.equals("keyValue"))
		{
			// The key is read before nextText leaves the start tag.
			String key = parser.getAttributeValue(null, "key");
			((AdOverlay) overlay).keyValues.put(key, parser.nextText());
		}
		else if (overlay instanceof ContainerOverlay && name.equals("states"))
			readStates(parser, (ContainerOverlay) overlay);
		else if (overlay instanceof ContainerOverlay && name.equals("events"))
			readEvents(parser, (ContainerOverlay) overlay);
		else if (overlay instanceof SlideshowOverlay && name.equals("portraitLayout"))
			((SlideshowOverlay) overlay).portraitLayout = readSlideshowLayout(parser);
		else if (overlay instanceof SlideshowOverlay && name.equals("landscapeLayout"))
			((SlideshowOverlay) overlay).landscapeLayout = readSlideshowLayout(parser);
		else
			return false;
		return true;
	}

	private Overlay readAdAttributes(XmlPullParser parser, AdOverlay ad)
	{
		// readString with the field as default keeps the overlay's own value when the attribute is
		// missing.
		ad.provider = readString(parser, "provider", ad.provider);
		ad.slotName = readString(parser, "slotName", ad.slotName);
		return ad;
	}

	private Overlay readAudioAttributes(XmlPullParser parser, AudioOverlay audio, File root)
	{
		audio.uri = readUri(parser, "uri", root);
		audio.autoStart = readBoolean(parser, "autoStart", audio.autoStart);
		audio.autoStartDelay = readInt(parser, "autoStartDelay", audio.autoStartDelay);
		audio.continuePlayingInBackground = readBoolean(parser, "continuePlayingInBackground", audio.continuePlayingInBackground);
		return audio;
	}

	private Overlay readContainerAttributes(XmlPullParser parser, ContainerOverlay container)
	{
		String layoutPolicy = parser.getAttributeValue(null, "layoutPolicy");
		if (layoutPolicy != null)
			container.layoutPolicy = ContainerOverlay.LayoutPolicy.fromString(layoutPolicy);
		container.showScrollIndicators = readBoolean(parser, "showScrollIndicators", container.showScrollIndicators);
		container.hiddenUntilTriggered = readBoolean(parser, "hiddenUntilTriggered", container.hiddenUntilTriggered);
		container.circularViewEnabled = readBoolean(parser, "circularViewEnabled", container.circularViewEnabled);
		container.stateTransitionDuration = readInt(parser, "stateTransitionDuration", container.stateTransitionDuration);
		// defaultState is a state name, resolved to an actual state in convertContainer.
		container.defaultState = parser.getAttributeValue(null, "defaultState");
		return container;
	}

	private Overlay readHyperlinkAttributes(XmlPullParser parser, HyperlinkOverlay hyperlink, File root)
	{
		// root is not used here: link URIs are kept as written.
		hyperlink.uri = readLinkUri(parser);
		hyperlink.uriDescription = parser.getAttributeValue(null, "uriDescription");
		hyperlink.requestNavigationConfirmation = readBoolean(parser, "requestNavigationConfirmation", hyperlink.requestNavigationConfirmation);
		hyperlink.openInApplication = readBoolean(parser, "openInApplication", hyperlink.openInApplication);
		return hyperlink;
	}

	private Overlay readImageAttributes(XmlPullParser parser, ImageOverlay image)
	{
		// A missing colour keeps the overlay's own default; a bad one throws and fails the read.
		image.backgroundColor = readColor(parser, "backgroundColor", image.backgroundColor);
		String scalingBehavior = parser.getAttributeValue(null, "scalingBehavior");
		if (scalingBehavior != null)
			image.scalingBehavior = ScalingBehavior.fromString(scalingBehavior);
		String verticalJustification = parser.getAttributeValue(null, "verticalJustification");
		if (verticalJustification != null)
			image.verticalJustification = VerticalJustification.fromString(verticalJustification);
		String horizontalJustification = parser.getAttributeValue(null, "horizontalJustification");
		if (horizontalJustification != null)
			image.horizontalJustification = HorizontalJustification.fromString(horizontalJustification);
		image.pdfBackgroundColor = readColor(parser, "pdfBackgroundColor", image.pdfBackgroundColor);
		return image;
	}

	private Overlay readImagePanAttributes(XmlPullParser parser, ImagePanOverlay imagePan)
	{
		String anchorPoint = parser.getAttributeValue(null, "anchorPoint");
		if (anchorPoint != null)
		{
			// Example: "0.5,0.5" gives (0.5, 0.5) and " 0.2 , 1 " gives (0.2, 1.0) after trimming.
			// "0.5" or "1,2,3" throw, and a bad number throws NumberFormatException, which is an
			// IllegalArgumentException, so both end as FolioReaderException.
			String[] parts = anchorPoint.split(",");
			if (parts.length != 2)
				throw new IllegalArgumentException("anchorPoint needs two numbers separated by a comma");
			imagePan.anchorPoint = new PointF(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()));
		}
		return imagePan;
	}

	private Overlay readImageSequenceAttributes(XmlPullParser parser, ImageSequenceOverlay sequence)
	{
		sequence.circularViewEnabled = readBoolean(parser, "circularViewEnabled", sequence.circularViewEnabled);
		sequence.swipeEnabled = readBoolean(parser, "swipeEnabled", sequence.swipeEnabled);
		sequence.tapEnabled = readBoolean(parser, "tapEnabled", sequence.tapEnabled);
		sequence.framesPerSecond = readFloat(parser, "framesPerSecond", sequence.framesPerSecond);
		sequence.autoStart = readBoolean(parser, "autoStart", sequence.autoStart);
		sequence.autoStartDelay = readInt(parser, "autoStartDelay", sequence.autoStartDelay);
		sequence.loopCount = readInt(parser, "loopCount", sequence.loopCount);
		sequence.autoPlayStopAtLast = readBoolean(parser, "autoPlayStopAtLast", sequence.autoPlayStopAtLast);
		sequence.reverseImageOrder = readBoolean(parser, "reverseImageOrder", sequence.reverseImageOrder);
		return sequence;
	}

	private Overlay readPanoramaAttributes(XmlPullParser parser, PanoramaOverlay panorama)
	{
		panorama.upLimit = readFloat(parser, "upLimit", panorama.upLimit);
		panorama.downLimit = readFloat(parser, "downLimit", panorama.downLimit);
		panorama.leftLimit = readFloat(parser, "leftLimit", panorama.leftLimit);
		panorama.rightLimit = readFloat(parser, "rightLimit", panorama.rightLimit);
		panorama.rotX = readFloat(parser, "rotX", panorama.rotX);
		panorama.rotY = readFloat(parser, "rotY", panorama.rotY);
		panorama.initialFieldOfView = readFloat(parser, "initialFieldOfView", panorama.initialFieldOfView);
		panorama.minFieldOfView = readFloat(parser, "minFieldOfView", panorama.minFieldOfView);
		panorama.maxFieldOfView = readFloat(parser, "maxFieldOfView", panorama.maxFieldOfView);
		panorama.useRectilinearFieldOfView = readBoolean(parser, "useRectilinearFieldOfView", panorama.useRectilinearFieldOfView);
		return panorama;
	}

	private Overlay readScrollableFrameAttributes(XmlPullParser parser, ScrollableFrameOverlay frame)
	{
		frame.showScrollIndicators = readBoolean(parser, "showScrollIndicators", frame.showScrollIndicators);
		frame.allowVerticalScroll = readBoolean(parser, "allowVerticalScroll", frame.allowVerticalScroll);
		frame.allowHorizontalScroll = readBoolean(parser, "allowHorizontalScroll", frame.allowHorizontalScroll);
		return frame;
	}

	private Overlay readSlideshowAttributes(XmlPullParser parser, SlideshowOverlay slideshow)
	{
		slideshow.crossFadeImages = readBoolean(parser, "crossFadeImages", slideshow.crossFadeImages);
		// The delays and durations given in seconds are read as floats; convertSlideshow turns
		// them into milliseconds.
		slideshow.crossFadeImageDelay = readFloat(parser, "crossFadeImageDelay", slideshow.crossFadeImageDelay);
		slideshow.defaultSelected = readBoolean(parser, "defaultSelected", slideshow.defaultSelected);
		slideshow.autoStart = readBoolean(parser, "autoStart", slideshow.autoStart);
		slideshow.autoStartDelay = readFloat(parser, "autoStartDelay", slideshow.autoStartDelay);
		slideshow.loopCount = readInt(parser, "loopCount", slideshow.loopCount);
		slideshow.reverseImageOrder = readBoolean(parser, "reverseImageOrder", slideshow.reverseImageOrder);
		slideshow.tapEnabled = readBoolean(parser, "tapEnabled", slideshow.tapEnabled);
		slideshow.swipeEnabled = readBoolean(parser, "swipeEnabled", slideshow.swipeEnabled);
		slideshow.swipeStop = readBoolean(parser, "swipeStop", slideshow.swipeStop);
		slideshow.autoTransitionDuration = readFloat(parser, "autoTransitionDuration", slideshow.autoTransitionDuration);
		slideshow.autoPlayStopAtLast = readBoolean(parser, "autoPlayStopAtLast", slideshow.autoPlayStopAtLast);
		return slideshow;
	}

	private Overlay readVideoAttributes(XmlPullParser parser, VideoOverlay video, File root)
	{
		// A uri with a scheme is kept as it is; a bare path becomes a file under root (see
		// readUri).
		video.uri = readUri(parser, "uri", root);
		video.playInContext = readBoolean(parser, "playInContext", video.playInContext);
		video.showControlsByDefault = readBoolean(parser, "showControlsByDefault", video.showControlsByDefault);
		video.autoStart = readBoolean(parser, "autoStart", video.autoStart);
		video.autoStartDelay = readInt(parser, "autoStartDelay", video.autoStartDelay);
		video.hideWhenFinishedPlaying = readBoolean(parser, "hideWhenFinishedPlaying", video.hideWhenFinishedPlaying);
		video.allowPause = readBoolean(parser, "allowPause", video.allowPause);
		return video;
	}

	private Overlay readWebviewAttributes(XmlPullParser parser, WebviewOverlay webview, File root)
	{
		webview.uri = readUri(parser, "uri", root);
		webview.hasSoftBottom = readBoolean(parser, "hasSoftBottom", webview.hasSoftBottom);
		webview.autoStart = readBoolean(parser, "autoStart", webview.autoStart);
		webview.autoStartDelay = readInt(parser, "autoStartDelay", webview.autoStartDelay);
		webview.useTransparentBackground = readBoolean(parser, "useTransparentBackground", webview.useTransparentBackground);
		webview.userInteractionEnabled = readBoolean(parser, "userInteractionEnabled", webview.userInteractionEnabled);
		webview.scaleContentToFit = readBoolean(parser, "scaleContentToFit", webview.scaleContentToFit);
		webview.isTrustedContent = readBoolean(parser, "isTrustedContent", webview.isTrustedContent);
		return webview;
	}

	private OverlayAsset readOverlayAsset(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		OverlayAsset asset = new OverlayAsset();
		asset.id = parser.getAttributeValue(null, "id");
		String type = parser.getAttributeValue(null, "type");
		if (type != null)
			asset.type = AssetType.fromString(type);
		asset.tag = parser.getAttributeValue(null, "tag");
		// The source stays relative here; createOverlayAsset resolves it against root.
		asset.source = parser.getAttributeValue(null, "source");
		asset.size = readSize(parser);
		asset.isLandscape = isLandscape(parser);
		// The asset element must have no children; this moves to its end tag.
		parser.nextTag();
		return asset;
	}

	/**
	 * Puts the overlay's assets into the fields their tags and orientations name.
	 */
	private void applyAssets(Overlay overlay, List<OverlayAsset> overlayAssets, File root)
	{
		for (OverlayAsset overlayAsset : overlayAssets)
		{
			Asset asset = createOverlayAsset(overlayAsset, root);
			boolean landscape = overlayAsset.isLandscape;
			// A missing tag is treated as "", which each type maps to its default slot, such as an
			// image's main asset or a button's normal state.
			String tag = overlayAsset.tag != null ? overlayAsset.tag : "";

			if (overlay instanceof ImageOverlay)
			{
				ImageOverlay image = (ImageOverlay) overlay;
				// Any tag other than pdfThumbnail, including none, sets the main image; a later
				// asset of the same orientation replaces an earlier one.
				if (tag.equals("pdfThumbnail"))
				{
					if (landscape)
						image.landscapePdfThumbnail = asset;
					else
						image.portraitPdfThumbnail = asset;
				}
				else if (landscape)
					image.landscapeAsset = asset;
				else
					image.portraitAsset = asset;
			}
			else if (overlay instanceof ImagePanOverlay)
			{
				if (landscape)
					((ImagePanOverlay) overlay).landscapeAsset = asset;
				else
					((ImagePanOverlay) overlay).portraitAsset = asset;
			}
			else if (overlay instanceof ButtonOverlay)
			{
				applyButtonAsset((ButtonOverlay) overlay, tag, landscape, asset);
			}
			else if (overlay instanceof HyperlinkOverlay)
			{
				// Only the asset's URI is kept and orientation is ignored, so for hyperlinks the
				// last up asset and the last down asset in document order win.
				if (tag.equals("down"))
					((HyperlinkOverlay) overlay).downStateAssetUri = asset.uri;
				else
					((HyperlinkOverlay) overlay).upStateAssetUri = asset.uri;
			}
			else if (overlay instanceof AudioOverlay)
			{
				AudioOverlay audio = (AudioOverlay) overlay;
				// Play and pause assets collect into lists in document order; any tag other than
				// pause counts as play.
				if (tag.equals("pause"))
				{
					if (landscape)
						audio.landscapePauseAssets = add(audio.landscapePauseAssets, asset);
					else
						audio.portraitPauseAssets = add(audio.portraitPauseAssets, asset);
				}
				else if (landscape)
					audio.landscapePlayAssets = add(audio.landscapePlayAssets, asset);
				else
					audio.portraitPlayAssets = add(audio.portraitPlayAssets, asset);
			}
			else if (overlay instanceof ImageSequenceOverlay)
			{
				ImageSequenceOverlay sequence = (ImageSequenceOverlay) overlay;
				if (landscape)
					sequence.landscapeAssets = add(sequence.landscapeAssets, asset);
				else
					sequence.portraitAssets = add(sequence.portraitAssets, asset);
			}
			else if (overlay instanceof PanoramaOverlay)
			{
				PanoramaOverlay panorama = (PanoramaOverlay) overlay;
				// A tag that names no face is dropped. Example: tag "top" on a landscape asset
				// goes to landscapeAssets[4].
				for (int face = 0; face < PANORAMA_FACES.length; face++)
				{
					if (PANORAMA_FACES[face].equals(tag))
					{
						if (landscape)
							panorama.landscapeAssets[face] = asset;
						else
							panorama.portraitAssets[face] = asset;
					}
				}
			}
		}
	}

	private void applyButtonAsset(ButtonOverlay button, String tag, boolean landscape, Asset asset)
	{
		// Any tag other than down, disabled or selected, including normal and no tag, sets the
		// normal state.
		if (tag.equals("down"))
		{
			if (landscape)
				button.landscapeDownAsset = asset;
			else
				button.portraitDownAsset = asset;
		}
		else if (tag.equals("disabled"))
		{
			if (landscape)
				button.landscapeDisabledAsset = asset;
			else
				button.portraitDisabledAsset = asset;
		}
		else if (tag.equals("selected"))
		{
			// Only the landscape layout has a selected state; portrait shows it as down.
			if (landscape)
				button.landscapeSelectedAsset = asset;
			else if (button.portraitDownAsset == null)
				button.portraitDownAsset = asset;
		}
		else if (landscape)
			button.landscapeNormalAsset = asset;
		else
			button.portraitNormalAsset = asset;
	}

	private static List<Asset> add(List<Asset> list, Asset asset)
	{
		// The list is created on first use, so these fields stay null for overlays with no assets
		// of that kind.
		if (list == null)
			list = new ArrayList<Asset>();
		list.add(asset);
		return list;
	}

	private Asset createOverlayAsset(OverlayAsset overlayAsset, File root)
	{
		Uri uri = fileUri(root, overlayAsset.source);
		// A missing type means raster. PDF overlay assets always show their first page, index 0.
		if (overlayAsset.type == AssetType.PDF)
			return new PdfAsset(uri, 0, overlayAsset.size);
		if (overlayAsset.type == AssetType.HTML)
			return new HtmlAsset(uri, overlayAsset.size);
		return new RasterAsset(uri, overlayAsset.size);
	}

	private void readStates(XmlPullParser parser, ContainerOverlay container) throws XmlPullParserException, IOException
	{
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (!parser.getName().equals("state"))
			{
				skipUnknown(parser);
				continue;
			}

			Set<String> ids = new LinkedHashSet<String>();
			// The state is put in the map before its refs are read; a repeated state name replaces
			// the earlier state's ids. LinkedHashSet keeps the refs in order and drops repeated
			// ids.
			container.overlayStates.put(parser.getAttributeValue(null, "name"), ids);
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				if (parser.getName().equals("overlayRef"))
				{
					ids.add(parser.getAttributeValue(null, "id"));
					// overlayRef must be empty; this moves to its end tag.
					parser.nextTag();
				}
				else
					skipUnknown(parser);
			}
		}
	}

	private void readEvents(XmlPullParser parser, ContainerOverlay container) throws XmlPullParserException, IOException
	{
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			if (!parser.getName().equals("event"))
			{
				skipUnknown(parser);
				continue;
			}

			OverlayEvent event = new OverlayEvent();
			// type and handler are parsed by their enums; a value they reject reaches the
			// IllegalArgumentException handler in readContentStacks.
			event.type = OverlayEvent.Type.fromString(parser.getAttributeValue(null, "type"));
			event.handler = OverlayEvent.Handler.fromString(parser.getAttributeValue(null, "handler"));
			event.reverseDirection = readBoolean(parser, "reverseDirection", event.reverseDirection);
			container.overlayEvents.add(event);
			// The event element must be empty; this moves to its end tag.
			parser.nextTag();
		}
	}

	private SlideshowOverlay.Layout readSlideshowLayout(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		SlideshowOverlay.Layout layout = new SlideshowOverlay.Layout();
		// buttons is always non-null for a layout read here; the null checks later only matter for
		// a layout that was never read.
		layout.buttons = new ArrayList<SlideshowOverlay.Button>();
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("displayBounds"))
			{
				layout.displayBounds = readRect(parser);
			}
			else if (name.equals("button"))
			{
				SlideshowOverlay.Button button = new SlideshowOverlay.Button();
				button.targetId = parser.getAttributeValue(null, "targetId");
				button.defaultId = parser.getAttributeValue(null, "defaultId");
				button.selectedId = parser.getAttributeValue(null, "selectedId");
				button.stopEnabled = readBoolean(parser, "stopEnabled", false);
				// readRect also consumes </button>, so a button element has no children. Its x and
				// y are relative to the slideshow's bounds (see addSlideshowButtons).
				button.bounds = readRect(parser);
				layout.buttons.add(button);
			}
			else
				skipUnknown(parser);
		}
		return layout;
	}

	/**
	 * A container with states is a multi-state object showing one state's children at a time; one
	 * without is a frame scrolling its children.
	 */
	private Overlay convertContainer(ContainerOverlay container)
	{
		if (container.overlayStates.isEmpty())
		{
			ScrollableFrameOverlay frame = new ScrollableFrameOverlay(container.id);
			copyOverlay(container, frame);
			// The container's bindings are added to the frame's own list rather than sharing the
			// list object.
			frame.bindings.addAll(container.bindings);
			frame.showScrollIndicators = container.showScrollIndicators;
			// Only events handled by scroll open a scroll direction: a vertical swipe allows
			// vertical scrolling and any other type horizontal; changeState events are ignored
			// here.
			for (OverlayEvent event : container.overlayEvents)
			{
				if (event.handler == OverlayEvent.Handler.SCROLL)
				{
					if (event.type == OverlayEvent.Type.VERTICAL_SWIPE)
						frame.allowVerticalScroll = true;
					else
						frame.allowHorizontalScroll = true;
				}
			}
			frame.portraitChildren.addAll(container.portraitChildren);
			frame.landscapeChildren.addAll(container.landscapeChildren);
			// The scrollable area runs from the origin to the farthest child corner. Example:
			// children at (10,20)-(110,220) and (50,300)-(250,400) give (0,0)-(250,400).
			frame.portraitScrollableBounds = unionOfBounds(container.portraitChildren, false);
			frame.landscapeScrollableBounds = unionOfBounds(container.landscapeChildren, true);
			fillChunkGrids(frame);
			return frame;
		}

		MultiStateOverlay multiState = new MultiStateOverlay(container.id);
		copyOverlay(container, multiState);
		multiState.bindings.addAll(container.bindings);
		// Only these container values carry over to the multi-state object; the frame-only values
		// above do not.
		multiState.hiddenUntilTriggered = container.hiddenUntilTriggered;
		multiState.circularViewEnabled = container.circularViewEnabled;
		multiState.stateTransitionDuration = container.stateTransitionDuration;
		for (OverlayEvent event : container.overlayEvents)
		{
			// The last changeState event decides the swipe behaviour, and reverseDirection picks
			// the reverse variant.
			if (event.handler == OverlayEvent.Handler.CHANGE_STATE)
			{
				if (event.type == OverlayEvent.Type.VERTICAL_SWIPE)
					multiState.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE : MultiStateOverlay.SwipeBehavior.VERTICAL;
				else
					multiState.swipeBehavior = event.reverseDirection ? MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE : MultiStateOverlay.SwipeBehavior.HORIZONTAL;
			}
		}

		for (Map.Entry<String, Set<String>> entry : container.overlayStates.entrySet())
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(entry.getKey(), multiState);
			// A child belongs to every state that lists its id, and to no state if none does; ids
			// that match no child are ignored.
			for (Overlay child : container.portraitChildren)
			{
				if (entry.getValue().contains(child.id))
					state.portraitChildren.add(child);
			}
			for (Overlay child : container.landscapeChildren)
			{
				if (entry.getValue().contains(child.id))
					state.landscapeChildren.add(child);
			}
			multiState.states.put(state.id, state);
		}

		// A missing or unmatched defaultState falls back to the first state in iteration order.
		// states cannot be empty here because overlayStates was not.
		multiState.defaultState = container.defaultState != null ? multiState.states.get(container.defaultState) : null;
		if (multiState.defaultState == null)
			multiState.defaultState = multiState.states.values().iterator().next();
		return multiState;
	}

	/**
	 * The slideshow's images become the states of a multi-state object at its display bounds, each
	 * holding one image; its buttons become buttons that change to their image's state and show
	 * as selected while it is current. Taps, swipes and the automatic play are bindings and actions
	 * of the multi-state object.
	 */
	private List<Overlay> convertSlideshow(SlideshowOverlay slideshow, List<OverlayAsset> overlayAssets, File root)
	{
		// Keyed by asset id, so a repeated id in one orientation keeps the last asset.
		slideshow.portraitAssets = new LinkedHashMap<String, Asset>();
		slideshow.landscapeAssets = new LinkedHashMap<String, Asset>();
		for (OverlayAsset overlayAsset : overlayAssets)
		{
			if (overlayAsset.isLandscape)
				slideshow.landscapeAssets.put(overlayAsset.id, createOverlayAsset(overlayAsset, root));
			else
				slideshow.portraitAssets.put(overlayAsset.id, createOverlayAsset(overlayAsset, root));
		}

		List<Overlay> result = new ArrayList<Overlay>();
		MultiStateOverlay multiState = new MultiStateOverlay(slideshow.id);
		multiState.contentDescriptionForAutomation = slideshow.contentDescriptionForAutomation;
		multiState.portraitBounds = displayBounds(slideshow.portraitBounds, slideshow.portraitLayout);
		multiState.landscapeBounds = displayBounds(slideshow.landscapeBounds, slideshow.landscapeLayout);
		// Example: crossFadeImageDelay 0.5 gives a 500 ms state transition; without cross-fading
		// it is 0.
		multiState.stateTransitionDuration = slideshow.crossFadeImages ? Math.round(slideshow.crossFadeImageDelay * 1000) : 0;
		// Swiping is horizontal only; tapping and auto-play become bindings below.
		multiState.swipeBehavior = slideshow.swipeEnabled ? MultiStateOverlay.SwipeBehavior.HORIZONTAL : MultiStateOverlay.SwipeBehavior.NONE;
		result.add(multiState);

		// The images the buttons show are not slides.
		Set<String> ids = new LinkedHashSet<String>(slideshow.portraitAssets.keySet());
		// Slide order is the portrait ids in document order, followed by ids that only the
		// landscape assets have.
		ids.addAll(slideshow.landscapeAssets.keySet());
		for (SlideshowOverlay.Layout layout : new SlideshowOverlay.Layout[] {slideshow.portraitLayout, slideshow.landscapeLayout})
		{
			for (int i = 0; layout != null && layout.buttons != null && i < layout.buttons.size(); i++)
			{
				ids.remove(layout.buttons.get(i).defaultId);
				ids.remove(layout.buttons.get(i).selectedId);
			}
		}
		for (String id : ids)
		{
			MultiStateOverlay.State state = new MultiStateOverlay.State(id, multiState);
			// Each slide's image gets the id slideshowId/assetId and fills the whole multi-state
			// object from its origin, in each orientation that has both the image and bounds.
			ImageOverlay image = new ImageOverlay(slideshow.id + "/" + id);
			image.scalingBehavior = ScalingBehavior.ISOMORPHIC;
			image.portraitAsset = slideshow.portraitAssets.get(id);
			image.landscapeAsset = slideshow.landscapeAssets.get(id);
			if (image.portraitAsset != null && multiState.portraitBounds != null)
			{
				image.portraitBounds = new Rect(0, 0, multiState.portraitBounds.width(), multiState.portraitBounds.height());
				state.portraitChildren.add(image);
			}
			if (image.landscapeAsset != null && multiState.landscapeBounds != null)
			{
				image.landscapeBounds = new Rect(0, 0, multiState.landscapeBounds.width(), multiState.landscapeBounds.height());
				state.landscapeChildren.add(image);
			}
			multiState.states.put(id, state);
		}
		// With no slides, no default state is set.
		if (!multiState.states.isEmpty())
			multiState.defaultState = multiState.states.values().iterator().next();

		if (slideshow.tapEnabled)
		{
			OnEventOverlayBinding tap = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
			// Tapping steps to the next state, backwards when reverseImageOrder is set.
			NextStateOverlayAction next = new NextStateOverlayAction(!slideshow.reverseImageOrder);
			next.target = slideshow.id;
			tap.action = next;
			multiState.bindings.add(tap);
		}
		if (slideshow.autoStart)
		{
			PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
			play.target = slideshow.id;
			// Example: autoTransitionDuration 2.5 gives delayInMs 2500; the cross-fade time is
			// reused as the play's transition.
			play.delayInMs = Math.round(slideshow.autoTransitionDuration * 1000);
			play.stopAtEnd = slideshow.autoPlayStopAtLast;
			play.reverseDirection = slideshow.reverseImageOrder;
			play.stateTransitionDurationInMs = multiState.stateTransitionDuration;
			play.loopCount = slideshow.loopCount;

			OnEventOverlayBinding enterView = new OnEventOverlayBinding(OnEventOverlayBinding.Type.ENTERVIEW);
			// A start delay becomes a sleep before the play, in one sequence. Example:
			// autoStartDelay 1.5 sleeps 1500 ms on entering view and then plays.
			if (slideshow.autoStartDelay > 0)
			{
				SleepOverlayAction sleep = new SleepOverlayAction();
				sleep.timeInMs = Math.round(slideshow.autoStartDelay * 1000);
				OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
				group.actions = new ArrayList<BaseOverlayAction>();
				group.actions.add(sleep);
				group.actions.add(play);
				enterView.action = group;
			}
			else
			{
				enterView.action = play;
			}
			multiState.bindings.add(enterView);
		}

		// Keyed by generated id, so a target used in both layouts yields one button with bounds
		// and images for both orientations.
		Map<String, ButtonOverlay> buttons = new LinkedHashMap<String, ButtonOverlay>();
		addSlideshowButtons(slideshow, slideshow.portraitLayout, false, buttons);
		addSlideshowButtons(slideshow, slideshow.landscapeLayout, true, buttons);
		// The multi-state object comes first in the result, followed by the buttons in insertion
		// order.
		result.addAll(buttons.values());
		return result;
	}

	private void addSlideshowButtons(SlideshowOverlay slideshow, SlideshowOverlay.Layout layout, boolean landscape, Map<String, ButtonOverlay> buttons)
	{
		// Button positions use the slideshow's own bounds, not its display bounds. With no layout,
		// buttons or bounds for this orientation, nothing is added.
		Rect bounds = landscape ? slideshow.landscapeBounds : slideshow.portraitBounds;
		if (layout == null || layout.buttons == null || bounds == null)
			return;

		Map<String, Asset> assets = landscape ? slideshow.landscapeAssets : slideshow.portraitAssets;
		for (SlideshowOverlay.Button slideshowButton : layout.buttons)
		{
			String id = slideshow.id + "/button/" + slideshowButton.targetId;
			ButtonOverlay button = buttons.get(id);
			if (button == null)
			{
				button = new ButtonOverlay(id);
				// Bindings are made only when a button is first seen, so the landscape pass reuses
				// the ones made in the portrait pass.
				button.stateTransitionDuration = 0;

				ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
				changeState.target = slideshow.id;
				changeState.state = slideshowButton.targetId;
				OnEventOverlayBinding click = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
				// With stopEnabled, a click first stops the slideshow's play and then changes to
				// this button's state.
				if (slideshowButton.stopEnabled)
				{
					StopOverlayAction stop = new StopOverlayAction();
					stop.target = slideshow.id;
					OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.SEQUENCE);
					group.actions = new ArrayList<BaseOverlayAction>();
					group.actions.add(stop);
					group.actions.add(changeState);
					click.action = group;
				}
				else
				{
					click.action = changeState;
				}
				button.bindings.add(click);

				// Keeps the button selected while the slideshow's state is this button's target,
				// and unselected otherwise.
				MatchOverlayBinding selected = new MatchOverlayBinding();
				selected.target = slideshow.id;
				selected.attributeToMatch = "state";
				selected.valueToMatch = slideshowButton.targetId;
				selected.attributeToSet = "selected";
				selected.valueToSetIfMatch = "true";
				selected.valueToSetIfNoMatch = "false";
				button.bindings.add(selected);
				buttons.put(id, button);
			}

			Rect buttonBounds = new Rect(slideshowButton.bounds);
			// Example: slideshow bounds at left 100, top 50 and a button at x 10, y 20, 40 wide
			// and 30 high give (110,70)-(150,100).
			buttonBounds.offset(bounds.left, bounds.top);
			if (landscape)
			{
				button.landscapeBounds = buttonBounds;
				// In landscape the selected image serves as both the selected and the down state.
				button.landscapeNormalAsset = assets.get(slideshowButton.defaultId);
				button.landscapeSelectedAsset = assets.get(slideshowButton.selectedId);
				button.landscapeDownAsset = assets.get(slideshowButton.selectedId);
			}
			else
			{
				button.portraitBounds = buttonBounds;
				button.portraitNormalAsset = assets.get(slideshowButton.defaultId);
				// Portrait shows the selected image only as the down state.
				button.portraitDownAsset = assets.get(slideshowButton.selectedId);
			}
		}
	}

	/**
	 * The display bounds are relative to the slideshow's bounds; without them the slideshow's
	 * bounds are used.
	 */
	private static Rect displayBounds(Rect bounds, SlideshowOverlay.Layout layout)
	{
		if (bounds == null)
			return null;
		if (layout == null || layout.displayBounds == null)
			return new Rect(bounds);
		Rect display = new Rect(layout.displayBounds);
		// Example: slideshow bounds at (100,50) and display bounds (0,10)-(300,210) give
		// (100,60)-(400,260).
		display.offset(bounds.left, bounds.top);
		return display;
	}

	private static void copyOverlay(Overlay from, Overlay to)
	{
		// Assigns the same Rect objects, so the converted overlay shares them with the container
		// and an in-place change to one shows in the other.
		to.portraitBounds = from.portraitBounds;
		to.landscapeBounds = from.landscapeBounds;
		to.contentDescriptionForAutomation = from.contentDescriptionForAutomation;
	}

	/**
	 * Adds each overlay to the list of every orientation it has bounds in.
	 */
	private static void addByOrientation(List<Overlay> overlays, List<Overlay> portrait, List<Overlay> landscape)
	{
		for (Overlay overlay : overlays)
		{
			// An overlay with neither set of bounds ends up in no list; one with both goes in
			// both.
			if (overlay.portraitBounds != null)
				portrait.add(overlay);
			if (overlay.landscapeBounds != null)
				landscape.add(overlay);
		}
	}

	private static Rect unionOfBounds(List<Overlay> children, boolean landscape)
	{
		Rect union = new Rect();
		for (Overlay child : children)
		{
			Rect bounds = landscape ? child.landscapeBounds : child.portraitBounds;
			// Each child widens the union from the origin to its right and bottom edges. A child
			// whose right or bottom is at or below 0 adds nothing, and no children give an empty
			// rect.
			union.union(0, 0, bounds.right, bounds.bottom);
		}
		return union;
	}

	/**
	 * Divides the frame's scrollable content into chunks the size of the frame, row by row, each
	 * listing the children that reach into it.
	 */
	private static void fillChunkGrids(ScrollableFrameOverlay frame)
	{
		frame.portraitOverlayChunkGrid = chunkGrid(frame.portraitBounds, frame.portraitScrollableBounds, frame.portraitChildren, false);
		frame.landscapeOverlayChunkGrid = chunkGrid(frame.landscapeBounds, frame.landscapeScrollableBounds, frame.landscapeChildren, true);
	}

	private static Overlay[][][] chunkGrid(Rect frameBounds, Rect scrollableBounds, List<Overlay> children, boolean landscape)
	{
		// Null when the frame or its scrollable area is unknown for this orientation, or when the
		// frame has no area.
		if (frameBounds == null || scrollableBounds == null || frameBounds.isEmpty())
			return null;

		// Example: a 300x200 frame over scrollable (0,0)-(700,400) gives 3 columns and 2 rows;
		// there is always at least one of each.
		int columns = Math.max(1, (int) Math.ceil((double) scrollableBounds.width() / frameBounds.width()));
		int rows = Math.max(1, (int) Math.ceil((double) scrollableBounds.height() / frameBounds.height()));
		Overlay[][][] grid = new Overlay[rows][columns][];
		Rect chunk = new Rect();
		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < columns; column++)
			{
				// Chunks start at the scrollable area's top-left corner; in the example, row 0,
				// column 1 is (300,0)-(600,200).
				chunk.set(scrollableBounds.left + column * frameBounds.width(), scrollableBounds.top + row * frameBounds.height(),
					scrollableBounds.left + (column + 1) * frameBounds.width(), scrollableBounds.top + (row + 1) * frameBounds.height());
				List<Overlay> inChunk = new ArrayList<Overlay>();
				for (Overlay child : children)
				{
					// Rect.intersects needs real overlap, so a child that only touches a chunk's
					// edge is not listed in it; a child spanning several chunks is listed in each.
					if (Rect.intersects(chunk, landscape ? child.landscapeBounds : child.portraitBounds))
						inChunk.add(child);
				}
				// Empty chunks hold a zero-length array, not null.
				grid[row][column] = inChunk.toArray(new Overlay[inChunk.size()]);
			}
		}
		return grid;
	}

	// ********************************************************************************
	// Bindings and actions

	private void readBindings(XmlPullParser parser, List<IOverlayBinding> bindings, File root) throws XmlPullParserException, IOException
	{
		while (parser.nextTag() == XmlPullParser.START_TAG)
		{
			String name = parser.getName();
			if (name.equals("onEvent"))
			{
				// The event type must parse; the target may be null.
				OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.fromString(parser.getAttributeValue(null, "type")));
				binding.target = parser.getAttributeValue(null, "target");
				while (parser.nextTag() == XmlPullParser.START_TAG)
				{
					// Each child is read as an action or group. The last one read becomes the
					// binding's action, and unknown children are skipped.
					BaseOverlayAction action = readAction(parser, root);
					if (action != null)
						binding.action = action;
				}
				bindings.add(binding);
			}
			else if (name.equals("match"))
			{
				MatchOverlayBinding binding = new MatchOverlayBinding();
				binding.target = parser.getAttributeValue(null, "target");
				binding.attributeToMatch = parser.getAttributeValue(null, "attributeToMatch");
				binding.valueToMatch = parser.getAttributeValue(null, "valueToMatch");
				binding.attributeToSet = parser.getAttributeValue(null, "attributeToSet");
				binding.valueToSetIfMatch = parser.getAttributeValue(null, "valueToSetIfMatch");
				binding.valueToSetIfNoMatch = parser.getAttributeValue(null, "valueToSetIfNoMatch");
				bindings.add(binding);
				// match must be empty; this moves to its end tag.
				parser.nextTag();
			}
			else
				skipUnknown(parser);
		}
	}

	/**
	 * Reads an action or a group; null for an element that is neither, which is skipped.
	 */
	private BaseOverlayAction readAction(XmlPullParser parser, File root) throws XmlPullParserException, IOException
	{
		String name = parser.getName();
		if (name.equals("group"))
		{
			// Groups nest: each child is read by this same method, and unknown children are
			// skipped rather than stored.
			OverlayActionGroup group = new OverlayActionGroup(OverlayActionGroup.Type.fromString(parser.getAttributeValue(null, "type")));
			group.loopCount = readInt(parser, "loopCount", group.loopCount);
			group.actions = new ArrayList<BaseOverlayAction>();
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				BaseOverlayAction action = readAction(parser, root);
				if (action != null)
					group.actions.add(action);
			}
			return group;
		}
		if (!name.equals("action"))
		{
			skipUnknown(parser);
			return null;
		}

		String type = parser.getAttributeValue(null, "type");
		OverlayAction action;
		if ("changeState".equals(type))
		{
			ChangeStateOverlayAction changeState = new ChangeStateOverlayAction();
			changeState.state = parser.getAttributeValue(null, "state");
			action = changeState;
		}
		else if ("nextState".equals(type))
		{
			// isForwardDirection defaults to true when absent.
			NextStateOverlayAction nextState = new NextStateOverlayAction(readBoolean(parser, "isForwardDirection", true));
			nextState.stopAtEnd = readBoolean(parser, "stopAtEnd", nextState.stopAtEnd);
			action = nextState;
		}
		else if ("openLink".equals(type))
		{
			// The link URI is kept as written; confirmation and opening in the app both default to
			// false.
			action = new OpenLinkAction(readLinkUri(parser),
				readBoolean(parser, "requestConfirmation", false),
				readBoolean(parser, "openInApp", false));
		}
		else if ("pause".equals(type))
		{
			action = new PauseOverlayAction();
		}
		else if ("playSlideshow".equals(type))
		{
			PlaySlideshowOverlayAction play = new PlaySlideshowOverlayAction();
			play.stopAtEnd = readBoolean(parser, "stopAtEnd", play.stopAtEnd);
			play.delayInMs = readInt(parser, "delayInMs", play.delayInMs);
			play.reverseDirection = readBoolean(parser, "reverseDirection", play.reverseDirection);
			play.toggle = readBoolean(parser, "toggle", play.toggle);
			play.stateTransitionDurationInMs = readInt(parser, "stateTransitionDurationInMs", play.stateTransitionDurationInMs);
			action = play;
		}
		else if ("reset".equals(type))
		{
			action = new ResetOverlayAction();
		}
		else if ("setProperty".equals(type))
		{
			SetPropertyOverlayAction setProperty = new SetPropertyOverlayAction();
			setProperty.propertyName = parser.getAttributeValue(null, "propertyName");
			setProperty.propertyValue = parser.getAttributeValue(null, "propertyValue");
			action = setProperty;
		}
		else if ("sleep".equals(type))
		{
			SleepOverlayAction sleep = new SleepOverlayAction();
			sleep.timeInMs = readInt(parser, "timeInMs", sleep.timeInMs);
			action = sleep;
		}
		else if ("start".equals(type))
		{
			StartOverlayAction start = new StartOverlayAction();
			start.stopAtEnd = readBoolean(parser, "stopAtEnd", start.stopAtEnd);
			action = start;
		}
		else if ("stop".equals(type))
		{
			action = new StopOverlayAction();
		}
		else
		{
			// Unlike an unknown element, an unknown action type fails the whole read through the
			// IllegalArgumentException handler.
			throw new IllegalArgumentException("Unknown overlay action " + type);
		}

		// target and loopCount apply to every action type and are read while the parser is still
		// on the start tag.
		action.target = parser.getAttributeValue(null, "target");
		action.loopCount = readInt(parser, "loopCount", action.loopCount);
		// An action element must be empty; this moves to its end tag.
		parser.nextTag();
		return action;
	}

	// ********************************************************************************
	// Descriptors and tiles

	private void fillArticleDescriptor(ArticleDescriptor descriptor, ContentStack stack)
	{
		// The article's id is the stack's own id attribute, not the folio id.
		descriptor.id = stack.contentId;
		descriptor.section = stack.section;
		descriptor.orientations = stack.orientation;
		descriptor.targetDimensions = stack.targetDimensions;
		descriptor.formatVersion = stack.formatVersion;
		descriptor.targetViewerVersion = stack.targetViewerVersion;
		// One layout serves both orientations.
		descriptor.portraitLayoutPolicy = stack.layout;
		descriptor.landscapeLayoutPolicy = stack.layout;
		// smoothScrolling BOTH turns on both orientations, PORTRAIT_ONLY or LANDSCAPE_ONLY just
		// one, and anything else, including unset, neither.
		descriptor.isPortraitSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH || stack.smoothScrolling == SupportedOrientations.PORTRAIT_ONLY;
		descriptor.isLandscapeSmoothscrolling = stack.smoothScrolling == SupportedOrientations.BOTH || stack.smoothScrolling == SupportedOrientations.LANDSCAPE_ONLY;
		descriptor.title = stack.title;
		descriptor.description = stack.description;
		descriptor.author = stack.author;
		descriptor.kicker = stack.kicker;
		descriptor.hasPhoto = stack.hasPhoto;
		descriptor.hasVideo = stack.hasVideo;
		descriptor.hasAudio = stack.hasAudio;
		descriptor.hasSlideshow = stack.hasSlideshow;
		descriptor.isAdvertisement = stack.isAdvertisement;
		descriptor.hideFromToc = stack.hideFromToc;
		// Only the URI's path is kept.
		descriptor.tocThumbnail = stack.toc != null ? stack.toc.getPath() : null;
		descriptor.lastUpdated = stack.lastUpdated;
		descriptor.alwaysDisplayOverlays = stack.alwaysDisplayOverlays;
		descriptor.enableZooming = stack.enableZooming;
		// The lists and the map are shared with the stack, not copied.
		descriptor.tags = stack.tags;
		descriptor.intents = stack.intents;
		descriptor.otherMetadata = stack.otherMetadata;
		descriptor.isTrustedContent = stack.isTrustedContent;
	}

	/**
	 * Lays the assets out one after another along the article and puts each overlay on the tile
	 * holding its centre. For horizontal articles of right-bound folios the pages run from the
	 * right, and the overlays move with their pages.
	 */
	private List<Tile> createTiles(ContentStack stack, List<ContentStackAsset> assets, List<Overlay> overlays, Dimension page,
		boolean landscape, boolean isRightBinding)
	{
		// No assets for this orientation means no tiles (null), which countPages passes on as
		// null.
		if (assets == null)
			return null;

		boolean horizontal = stack.layout == LayoutType.HORIZONTAL;
		List<Tile> tiles = new ArrayList<Tile>();
		// offset is the running length along the layout axis: y for vertical articles, x for
		// horizontal ones.
		int offset = 0;
		for (ContentStackAsset asset : assets)
		{
			AssetRendition content = asset.content;
			// An asset without a content rendition gives no tile and takes no space.
			if (content == null)
				continue;

			// A content rendition without width and height takes the page size.
			Dimension size = content.size != null ? content.size : page;
			Asset browse = createRenditionAsset(asset.thumbnail, 0, null);
			Asset scrubber = createRenditionAsset(asset.scrubber, 0, null);
			// Only paginated PDFs with a known page size are split; any other PDF is one tile
			// showing page 0.
			if (content.type == AssetType.PDF && content.paginated && page != null)
			{
				int length = horizontal ? size.width : size.height;
				int pageLength = horizontal ? page.width : page.height;
				// Example: a vertical article with a 768x1024 page and a PDF 3072 high gives count
				// 3, with tiles at y 0, 1024 and 2048 showing PDF pages 0 to 2. A PDF 3000 high
				// also rounds to 3, and offset always advances a whole page per tile.
				int count = Math.max(1, Math.round((float) length / pageLength));
				for (int i = 0; i < count; i++)
				{
					Rect bounds = horizontal ? new Rect(offset, 0, offset + page.width, page.height) : new Rect(0, offset, page.width, offset + page.height);
					// A tile's index is its position in the list across all assets.
					tiles.add(new Tile(tiles.size(), new PdfAsset(content.source, i, page), bounds, browse, scrubber));
					offset += pageLength;
				}
			}
			else
			{
				// Non-paginated content takes its own size, so a smooth-scrolling piece may be
				// longer than a page.
				Rect bounds = horizontal ? new Rect(offset, 0, offset + size.width, size.height) : new Rect(0, offset, size.width, offset + size.height);
				tiles.add(new Tile(tiles.size(), createRenditionAsset(content, 0, size), bounds, browse, scrubber));
				offset += horizontal ? size.width : size.height;
			}
		}

		// Right-bound horizontal articles are mirrored. Overlays are moved first, while the tiles
		// still have their original bounds for the lookup, and then the tiles are moved.
		if (horizontal && isRightBinding)
		{
			if (overlays != null)
			{
				for (Overlay overlay : overlays)
				{
					Rect bounds = landscape ? overlay.landscapeBounds : overlay.portraitBounds;
					for (Tile tile : tiles)
					{
						if (tile.bounds.contains(bounds.centerX(), bounds.centerY()))
						{
							// Keeps the overlay's place within its page. Example: with three
							// 1024-wide pages (offset 3072), an overlay at x 100 on tile 0-1024
							// moves by 3072-1024-0 to x 2148, which is 100 in from that page's new
							// place at 2048-3072. The overlay's own Rect is changed in place.
							bounds.offset(offset - tile.bounds.right - tile.bounds.left, 0);
							break;
						}
					}
				}
			}
			for (Tile tile : tiles)
				tile.bounds.offsetTo(offset - tile.bounds.right, tile.bounds.top);
		}

		if (overlays != null)
		{
			for (Overlay overlay : overlays)
			{
				Rect bounds = landscape ? overlay.landscapeBounds : overlay.portraitBounds;
				Tile target = null;
				for (Tile tile : tiles)
				{
					// Rect.contains includes the left and top edges but not the right and bottom,
					// so a centre on a shared page edge goes to the page starting there.
					if (tile.bounds.contains(bounds.centerX(), bounds.centerY()))
					{
						target = tile;
						break;
					}
				}
				if (target != null)
					target.overlays.add(overlay);
				else
					DpsLog.w(DpsLogCategory.FOLIO_PROCESSING, "Overlay %s lies on no page of article %s", overlay.id, stack.contentId);
			}
		}
		return tiles;
	}

	private static Asset createRenditionAsset(AssetRendition rendition, int pageIndex, Dimension size)
	{
		if (rendition == null)
			return null;

		// The size comes from the rendition, or else from the given size, which is null for
		// thumbnails and scrubbers.
		Dimension assetSize = rendition.size != null ? rendition.size : size;
		switch (rendition.type)
		{
			case PDF:
				return new PdfAsset(rendition.source, pageIndex, assetSize);
			case HTML:
				return new HtmlAsset(rendition.source, assetSize);
			default:
				return new RasterAsset(rendition.source, assetSize);
		}
	}

	/**
	 * The screens the article takes along its layout; without target dimensions, its tiles.
	 */
	private static Integer countPages(LayoutType layout, List<Tile> tiles, Dimension page)
	{
		if (tiles == null)
			return null;
		if (page == null)
			return tiles.size();

		int length = 0;
		for (Tile tile : tiles)
			length = Math.max(length, layout == LayoutType.HORIZONTAL ? tile.bounds.right : tile.bounds.bottom);
		int pageLength = layout == LayoutType.HORIZONTAL ? page.width : page.height;
		return Math.max(1, (int) Math.ceil((double) length / pageLength));
	}

	private static String firstThumbnail(List<ContentStackAsset> assets)
	{
		// Only the first asset's thumbnail counts; the result is null if it has none.
		if (assets == null || assets.isEmpty() || assets.get(0).thumbnail == null)
			return null;
		// This is the path of the file URI built by fileUri, so it lies under the folder given as
		// root.
		return assets.get(0).thumbnail.source.getPath();
	}

	// ********************************************************************************
	// Values

	private static boolean isLandscape(XmlPullParser parser)
	{
		// Exact match only: a missing orientation or "Landscape" means portrait.
		return "landscape".equals(parser.getAttributeValue(null, "orientation"));
	}

	private static String requireAttribute(XmlPullParser parser, String name)
	{
		String value = parser.getAttributeValue(null, name);
		// Caught in readContentStacks and rethrown as FolioReaderException.
		if (value == null)
			throw new IllegalArgumentException("<" + parser.getName() + "> has no " + name);
		return value;
	}

	private static String readString(XmlPullParser parser, String name, String defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		return value != null ? value : defaultValue;
	}

	private static boolean readBoolean(XmlPullParser parser, String name, boolean defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		if (value == null)
			return defaultValue;
		// Case-sensitive: "True" or "1" throw and fail the read; only a missing attribute takes
		// the default.
		if (value.equals("true"))
			return true;
		if (value.equals("false"))
			return false;
		throw new IllegalArgumentException("Attribute " + name + " is not a boolean: " + value);
	}

	private static int readInt(XmlPullParser parser, String name, int defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		// Surrounding spaces are trimmed. A bad number throws NumberFormatException, which is an
		// IllegalArgumentException, and fails the read.
		return value != null ? Integer.parseInt(value.trim()) : defaultValue;
	}

	private static float readFloat(XmlPullParser parser, String name, float defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		return value != null ? Float.parseFloat(value.trim()) : defaultValue;
	}

	private static int readColor(XmlPullParser parser, String name, int defaultValue)
	{
		String value = parser.getAttributeValue(null, name);
		// Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws
		// IllegalArgumentException for anything else.
		return value != null ? Color.parseColor(value.trim()) : defaultValue;
	}

	private static Date readDate(XmlPullParser parser, String name) throws ParseException
	{
		return parseDate(parser.getAttributeValue(null, name));
	}

	private static Dimension readSize(XmlPullParser parser)
	{
		String width = parser.getAttributeValue(null, "width");
		String height = parser.getAttributeValue(null, "height");
		// Either both width and height are given, or there is no size at all.
		if (width == null || height == null)
			return null;
		return new Dimension(Integer.parseInt(width.trim()), Integer.parseInt(height.trim()));
	}

	/**
	 * Reads x, y, width and height of the current element, which must have no children.
	 */
	private static Rect readRect(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		int x = readInt(parser, "x", 0);
		int y = readInt(parser, "y", 0);
		// Missing values are 0. Example: x 10, y 20, width 100, height 50 give (10,20)-(110,70).
		Rect rect = new Rect(x, y, x + readInt(parser, "width", 0), y + readInt(parser, "height", 0));
		// Consumes the element's end tag, so the element must have no children.
		parser.nextTag();
		return rect;
	}

	/**
	 * A value with a scheme as it is; a plain path names a file under root.
	 */
	private static Uri readUri(XmlPullParser parser, String name, File root)
	{
		String value = parser.getAttributeValue(null, name);
		if (value == null)
			return null;
		Uri uri = Uri.parse(value);
		// A value with a scheme such as http is kept as it is; "media/v.mp4" becomes a file URI
		// for media/v.mp4 under root.
		return uri.getScheme() != null ? uri : fileUri(root, value);
	}

	private static Uri readLinkUri(XmlPullParser parser)
	{
		String value = parser.getAttributeValue(null, "uri");
		// Unlike readUri, a path without a scheme is not resolved against any folder.
		return value != null ? Uri.parse(value) : null;
	}

	private static Uri fileUri(File root, String path)
	{
		// A null path gives null, so optional sources stay null.
		return path != null ? Uri.fromFile(new File(root, path)) : null;
	}

	private static void skipUnknown(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Logged at debug level with the element's name. The calling loops then call nextTag, so
		// skipTag must leave the parser on this element's end tag.
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Skipping unknown element <%s> in Folio.xml", parser.getName());
		skipTag(parser);
	}
}
