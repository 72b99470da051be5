package air.com.joongang.jsunday.A2013;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs the app with the publisher's stand-in pages (stubs/html: the HTML library and the
 * entitlement banner) among its assets, as if they were in src/main/assets. Robolectric serves the
 * assets from the resource package aapt made (target/resources.ap_); this runner serves it a copy
 * with stubs/html/* added under assets/ (target/resources-html.ap_), made once per run. The start
 * command runs with {@link WhenAsked}.
 */
public class HtmlPagesTestRunner extends RobolectricTestRunner {

	/**
	 * Shared by every runner instance, so the package is built once per JVM; only the synchronized
	 * resourcesWithPages touches it.
	 */
	private static Path _resourcesWithPages;

	public HtmlPagesTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		if (!addsPages())
			return super.getManifestFactory(config);

		// The manifest is found the usual way once; the replacement factory hands back that
		// identity with the resource package swapped for the copy.
		final ManifestIdentifier app = super.getManifestFactory(config).identify(config);
		final Path resources = resourcesWithPages(app.getApkFile());
		return new ManifestFactory() {
			@Override
			public ManifestIdentifier identify(Config config) {
				return new ManifestIdentifier(app.getPackageName(), app.getManifestFile(), null, null,
						Collections.<ManifestIdentifier>emptyList(), resources);
			}
		};
	}

	protected boolean addsPages() {
		return true;
	}

	/**
	 * Adds the pages only when the system property "html" is set: the start command's option
	 * (mvn -Dhtml ...) for the HTML library.
	 */
	public static class WhenAsked extends HtmlPagesTestRunner {

		public WhenAsked(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected boolean addsPages() {
			return System.getProperty("html") != null;
		}
	}

	/**
	 * The app's resource package with the pages of stubs/html added under assets/.
	 */
	private static synchronized Path resourcesWithPages(Path resources) {
		if (_resourcesWithPages == null) {
			Path pages = Paths.get("stubs/html");
			// The copy sits next to the original, e.g. target/resources.ap_ becomes
			// target/resources-html.ap_.
			Path copy = resources.resolveSibling("resources-html.ap_");
			try {
				// REPLACE_EXISTING overwrites a copy left by an earlier run, so the pages are
				// always added to a fresh package.
				Files.copy(resources, copy, StandardCopyOption.REPLACE_EXISTING);
				List<Path> files;
				try (Stream<Path> walk = Files.walk(pages)) {
					// The list of pages is taken before the package is opened as a zip.
					files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
				}
				try (FileSystem zip = FileSystems.newFileSystem(copy, (ClassLoader) null)) {
					for (Path file : files) {
						// E.g. stubs/html/library/index.html becomes the entry
						// /assets/library/index.html.
						Path entry = zip.getPath("/assets", pages.relativize(file).toString());
						// The zip file system needs the entry's directories before the file can be
						// written.
						Files.createDirectories(entry.getParent());
						Files.copy(file, entry, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			} catch (IOException e) {
				// An I/O failure stops the run unchecked; the field stays null, so a later call
				// tries again.
				throw new UncheckedIOException(e);
			}
			// Recorded only once the copy is complete.
			_resourcesWithPages = copy;
		}
		return _resourcesWithPages;
	}
}
