/*
 * Dagger adapter that only injects members into an ArticleParse that already exists. It cannot
 * construct one, since it registers no provide key and implements no Provider. attach resolves
 * five service bindings plus the members binding of the Operation superclass. injectMembers sets
 * the subclass fields, then hands the same object to that superclass binding.
 */
package air.com.joongang.jsunday.A2013.library.operation;

import air.com.joongang.jsunday.A2013.foliomodel.parser.FolioXmlReader;
import air.com.joongang.jsunday.A2013.logging.LoggingService;
import air.com.joongang.jsunday.A2013.persistence.PersistenceManager;
import air.com.joongang.jsunday.A2013.utils.FileUtils;
import air.com.joongang.jsunday.A2013.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleParse$$InjectAdapter extends Binding<ArticleParse> implements MembersInjector<ArticleParse> {
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FileUtils> _fileUtils;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<LoggingService> _loggingService;
    private Binding<Operation> operationBinding;

    public ArticleParse$$InjectAdapter() {
        // The null provide key and false singleton flag make the class reachable only through its
        // members key.
        super(null, "members/air.com.joongang.jsunday.A2013.library.operation.ArticleParse", false, ArticleParse.class);
    }

    @Override
    public void attach(Linker linker) {
        this._folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding("air.com.joongang.jsunday.A2013.foliomodel.parser.FolioXmlReader", ArticleParse.class);
        this._streamFactory = (Binding<StreamFactory>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.factories.StreamFactory", ArticleParse.class);
        this._fileUtils = (Binding<FileUtils>)linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", ArticleParse.class);
        this._persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("air.com.joongang.jsunday.A2013.persistence.PersistenceManager", ArticleParse.class);
        this._loggingService = (Binding<LoggingService>)linker.requestBinding("air.com.joongang.jsunday.A2013.logging.LoggingService", ArticleParse.class);
        // Requests the members binding of Operation so that fields declared on the superclass are
        // filled as well.
        this.operationBinding = (Binding<Operation>)linker.requestBinding("members/air.com.joongang.jsunday.A2013.library.operation.Operation", ArticleParse.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set2) {
        // Everything goes into the second set because the adapter has no constructor dependencies.
        set2.add(this._folioXmlReader);
        set2.add(this._streamFactory);
        set2.add(this._fileUtils);
        set2.add(this._persistenceManager);
        set2.add(this._loggingService);
        set2.add(this.operationBinding);
    }

    @Override
    public void injectMembers(ArticleParse articleParse) {
        articleParse._folioXmlReader = this._folioXmlReader.get();
        articleParse._streamFactory = this._streamFactory.get();
        articleParse._fileUtils = this._fileUtils.get();
        articleParse._persistenceManager = this._persistenceManager.get();
        articleParse._loggingService = this._loggingService.get();
        // Delegates to the superclass binding for the fields that Operation declares.
        this.operationBinding.injectMembers(articleParse);
    }
}
