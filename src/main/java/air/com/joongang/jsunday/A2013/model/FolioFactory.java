package air.com.joongang.jsunday.A2013.model;

import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.ArticleInstallationDescriptor;
import air.com.joongang.jsunday.A2013.model.vo.FolioDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PostConstruct;
import air.com.joongang.jsunday.A2013.purchasing.Receipt;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes new model objects. Each is constructed, injected from the application graph and
 * post-constructed, in that order, before it is filled or handed out.
 */
@Singleton
public class FolioFactory
{
	@Inject
	ObjectGraph _applicationGraph;

	@Inject
	public FolioFactory()
	{
	}

	/**
	 * A new folio with the descriptor's values, and the sections and parts it lists.
	 */
	public Folio createFolio(FolioDescriptor descriptor)
	{
		// The folio is injected and post-constructed before updateWith runs, so it is filled only
		// once its injected members are set. Its own modification key authorizes the fill.
		Folio folio = finish(new Folio(ContentImpl.NEW_INSTANCE));
		folio.updateWith(folio.modificationKey, descriptor);
		return folio;
	}

	public FolioPart<?> createArticle(ArticleInstallationDescriptor descriptor, Folio folio)
	{
		return finish(new Article(descriptor, folio));
	}

	public FolioPart<?> createOtherFolioPart(ArticleInstallationDescriptor descriptor, Folio folio)
	{
		return finish(new OtherFolioPart(descriptor, folio));
	}

	public Subscription createSubscription(Receipt receipt)
	{
		return finish(new Subscription(receipt));
	}

	/**
	 * An article if the descriptor gives an index, else another part.
	 */
	FolioPart<?> createPart(ArticleDescriptor descriptor, Folio folio)
	{
		// An article is told apart from other parts only by a non-null index.
		if(descriptor.index != null)
		{
			return finish(new Article(descriptor, folio));
		}
		return finish(new OtherFolioPart(descriptor, folio));
	}

	Section createSection(String name, Folio folio)
	{
		return finish(new Section(ContentImpl.NEW_INSTANCE, name, folio));
	}

	private <T extends PostConstruct> T finish(T object)
	{
		// Injection must come first: postConstruct may use injected fields. For example,
		// Subscription creates its signal from the injected signal factory.
		_applicationGraph.inject(object);
		object.postConstruct();
		return object;
	}
}
