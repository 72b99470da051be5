/*
 * Builds every library operation the app runs, such as library refreshes, sign-in and sign-out,
 * subscriptions, folio and section downloads, purchases, previews and parsing. Each factory method
 * follows the same sequence: construct the operation with its arguments, optionally set its ID,
 * have the Dagger application graph fill its @Inject fields, then call postConstruct. Any work
 * that needs injected services therefore sees them already set. Overloads without an id argument
 * pass null through to the full version.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.library.model.LibraryModel;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.Folio;
import air.com.joongang.jsunday.A2013.model.FolioPart;
import air.com.joongang.jsunday.A2013.model.Orientation;
import air.com.joongang.jsunday.A2013.model.Section;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingActivity;
import air.com.joongang.jsunday.A2013.purchasing.PurchasingService;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance for the whole graph, so every caller builds operations against the same
 * injected application graph.
 */
@Singleton
public class OperationFactory
{
	@Inject
	ObjectGraph _applicationGraph;

	@Inject
	public OperationFactory()
	{
	}
	
	public LibraryUpdate createUpdate(String id, LibraryModel libraryModel)
	{
		// Injection comes before postConstruct, so postConstruct and later work can rely on
		// injected fields. If OperationManager.registerOperation later receives this operation
		// with a null ID, it replaces that ID with a generated one.
		LibraryUpdate operation = new LibraryUpdate(libraryModel);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
        return operation;
	}
	
	public GetFolioInfo createGetFolioInfo(String id, String folioId, LibraryModel libraryModel)
	{
		GetFolioInfo operation = new GetFolioInfo(libraryModel, folioId);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
        return operation;
	}
	
	public LibraryUpdate createUpdate(LibraryModel libraryModel)
	{
		// A null ID lets OperationManager.registerOperation generate one if the operation is
		// registered.
		return createUpdate(null, libraryModel);
	}
	
	public SignIn createSignIn(String id, String username, String password, String token)
	{
		SignIn operation = new SignIn(username, password, token);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
        return operation;
	}
	
	public SignIn createSignIn(String username, String password, String token)
	{
		return createSignIn(null, username, password, token);
	}
	
	public SignOut createSignOut(String id)
	{
		SignOut operation = new SignOut();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public SignOut createSignOut()
	{
		return createSignOut(null);
	}
	/**
	 * Unlike most factory methods here, no ID is set, so the operation keeps whatever ID its own
	 * constructor leaves.
	 */
	public Subscribe createSubscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse purchaseResponse)
	{
		Subscribe operation = new Subscribe(libraryModel, productId, purchaseResponse);
        _applicationGraph.inject(operation);
        operation.postConstruct();
        return operation;
	}
	
	public FolioDownload createFolioDownload(String id, Folio folio)
	{
		FolioDownload operation = new FolioDownload();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		// The folio is attached only after injection and postConstruct, so postConstruct for this
		// type runs before its folio is set. The same order holds for FolioUpdate, FolioArchive
		// and the section operations.
		operation.setFolio(folio);
		return operation;
	}
	
	public FolioDownload createFolioDownload(Folio folio)
	{
		return createFolioDownload(null, folio);
	}
	
	public FolioUpdate createFolioUpdate(Folio folio)
	{
		return createFolioUpdate(null, folio);
	}
	
	public FolioUpdate createFolioUpdate(String id, Folio folio)
	{
		FolioUpdate operation = new FolioUpdate();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setFolio(folio);
		return operation;
	}
	
	public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity parent)
	{
		return createFolioPurchase(null, folio, parent);
	}
	
	public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity parent)
	{
		FolioPurchase operation = new FolioPurchase(folio, parent);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * No ID is set here. The EntitlementService that RegisterReceipt.doWork calls is filled by the
	 * inject step, so skipping it would leave that field null.
	 */
	public RegisterReceipt createRegisterReceipt(Folio folio, Receipt receipt)
	{
		RegisterReceipt operation = new RegisterReceipt(folio, receipt);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public FolioArchive createFolioArchive(Folio folio)
	{
		return createFolioArchive(null, folio);
	}
	
	public FolioArchive createFolioArchive(String id, Folio folio)
	{
		FolioArchive operation = new FolioArchive();
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setFolio(folio);
		return operation;
	}
	
	public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int width, int height)
	{
		// Orientation, width and height are handed to the constructor unchanged and are not
		// checked here.
		LoadPreview operation = new LoadPreview(folio, orientation, width, height);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public ViewFolio createViewFolio(String id, Folio folio)
	{
		ViewFolio operation = new ViewFolio(folio);
		operation.setId(id);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * Builds the section operation without an ID and attaches the section after postConstruct,
	 * matching the folio download order.
	 */
	public SectionDownload createSectionDownload(Section section)
	{
		SectionDownload operation = new SectionDownload();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}
	
	public SectionUpdate createSectionUpdate(Section section)
	{
		SectionUpdate operation = new SectionUpdate();
		_applicationGraph.inject(operation);
		operation.postConstruct();
		operation.setSection(section);
		return operation;
	}
	
	/**
	 * The part is passed to the constructor, so unlike the section operations it is already
	 * present during injection and postConstruct.
	 */
	public PartDownload createPartDownload(FolioPart<?> part)
	{
		PartDownload operation = new PartDownload(part);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	/**
	 * The article index is passed through unchanged and is not range-checked here.
	 */
	public FolioParse createFolioParse(Folio folio, int currentArticleIndex)
	{
		FolioParse operation = new FolioParse(folio, currentArticleIndex);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
	public ArticleParse createArticleParse(Article article, boolean isRightBinding)
	{
		ArticleParse operation = new ArticleParse(article, isRightBinding);
		_applicationGraph.inject(operation);
		operation.postConstruct();
		return operation;
	}
	
}
