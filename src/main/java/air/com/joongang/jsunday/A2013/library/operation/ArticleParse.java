/*
 * Operation that loads one article's manifest. It opens the Folio.xml file in the article's root
 * directory, parses it with the binding direction passed in, and applies the resulting descriptor
 * to the article. The injected services must be set through ArticleParse$$InjectAdapter before
 * doWork runs. A missing file or a reader failure is reported to the logging service and the debug
 * log and then rethrown, so the operation still fails; any other exception propagates without
 * those reports.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.debug.log.DpsLog;
import air.com.joongang.jsunday.A2013.debug.log.DpsLogCategory;
import air.com.joongang.jsunday.A2013.foliomodel.parser.FolioReaderException;
import air.com.joongang.jsunday.A2013.foliomodel.parser.FolioXmlReader;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.model.Article;
import air.com.joongang.jsunday.A2013.model.vo.ArticleDescriptor;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void>
{

    @Inject
    FileUtils _fileUtils;
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    LoggingService _loggingService;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    StreamFactory _streamFactory;

    private Article _article;
    /**
     * Forwarded unchanged to readArticleFolioXml.
     */
    boolean _isRightBinding = false;

    public ArticleParse(Article article, boolean isRightBinding)
    {
        super(true);
        _article = article;
        _isRightBinding = isRightBinding;
        // Ties the operation to the article it parses.
        setOwner(article);
    }

    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable
    {
        try
        {
            final File dir = _article.getRoot();

            // Builds the path from the root's absolute path plus the platform separator: root
            // /data/a1 gives /data/a1/Folio.xml.
            final File xmlDescriptor = _fileUtils.createFile(dir.getAbsolutePath() + File.separatorChar + "Folio.xml");
            final InputStream stream = _streamFactory.createFileInputStream(xmlDescriptor);
            final ArticleDescriptor descriptor = _folioXmlReader.readArticleFolioXml(stream, dir, _isRightBinding);

            // Passes the operation's inherited _key together with the parsed descriptor.
            _article.updateWith(_key, descriptor);
        }
        catch (FileNotFoundException e)
        {
            // Logs an event tagged MISSING_DATA with the folio id and article id; the same
            // exception is then rethrown.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.MISSING_DATA)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                .send();

            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", new Object[]{null});
            throw e;
        }
        catch (FolioReaderException e)
        {
            // Logs the same kind of event, tagged XML_PARSE for reader failures, before
            // rethrowing.
            _loggingService.createLogBuilder()
                .setIssueId(_article.getFolio().getId())
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ARTICLE_ERROR)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
                .setArticleId(_article.getId())
                .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_LOAD_ARTICLE)
                .send();

            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
            throw e;
        }
    }
}
