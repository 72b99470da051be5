/*
 * Lets Dagger build and fill in a BitmapFactory. The linker calls attach to look up one binding
 * per injected field, and getDependencies reports those bindings so they get linked too. Then get
 * or injectMembers copies each binding's value into the matching field. attach must run before get
 * or injectMembers, since until then the binding fields are null.
 */
package air.com.joongang.jsunday.A2013.image;

import air.com.joongang.jsunday.A2013.configuration.SettingsService;
import air.com.joongang.jsunday.A2013.content.MemoryManager;
import air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel;
import air.com.joongang.jsunday.A2013.utils.BitmapUtils;
import air.com.joongang.jsunday.A2013.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injection adapter that allows Dagger to construct injectable instances of
 * <code>BitmapFactory</code>.
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements MembersInjector<BitmapFactory>, Provider<BitmapFactory> {
	/**
	 * Set only by attach and read on every injection; the six keys match the six fields written in
	 * injectMembers.
	 */
	private Binding<FileUtils> _fileUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<BitmapUtils> _bitmapUtils;
	private Binding<BitmapPool> _bitmapPool;
	private Binding<FolioViewModel> _model;
	private Binding<MemoryManager> _memoryManager;

	public BitmapFactory$$InjectAdapter() {
		// Registers under a provide key and a members-only key for the same type, with the flag
		// marking the binding as a singleton.
		super("air.com.joongang.jsunday.A2013.image.BitmapFactory", "members/air.com.joongang.jsunday.A2013.image.BitmapFactory", true, BitmapFactory.class);
	}

	@SuppressWarnings("unchecked")
	@Override public void attach(final Linker linker) {
		// Each request names BitmapFactory as the requester, so a missing binding is reported
		// against it.
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.FileUtils", BitmapFactory.class);
		_settingsService = (Binding<SettingsService>) linker.requestBinding("air.com.joongang.jsunday.A2013.configuration.SettingsService", BitmapFactory.class);
		_bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("air.com.joongang.jsunday.A2013.utils.BitmapUtils", BitmapFactory.class);
		_bitmapPool = (Binding<BitmapPool>) linker.requestBinding("air.com.joongang.jsunday.A2013.image.BitmapPool", BitmapFactory.class);
		_model = (Binding<FolioViewModel>) linker.requestBinding("air.com.joongang.jsunday.A2013.folioview.model.FolioViewModel", BitmapFactory.class);
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding("air.com.joongang.jsunday.A2013.content.MemoryManager", BitmapFactory.class);
	}

	@Override public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
		// All six go into the members set and none into getBindings, because the no-argument
		// constructor takes no injected value.
		injectMembersBindings.add(_fileUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_bitmapUtils);
		injectMembersBindings.add(_bitmapPool);
		injectMembersBindings.add(_model);
		injectMembersBindings.add(_memoryManager);
	}

	@Override public BitmapFactory get() {
		BitmapFactory result = new BitmapFactory();
		// Constructs with no arguments, then fills every field through injectMembers.
		injectMembers(result);
		return result;
	}

	@Override public void injectMembers(final BitmapFactory object) {
		object._fileUtils = _fileUtils.get();
		object._settingsService = _settingsService.get();
		object._bitmapUtils = _bitmapUtils.get();
		object._bitmapPool = _bitmapPool.get();
		object._model = _model.get();
		object._memoryManager = _memoryManager.get();
	}
}
