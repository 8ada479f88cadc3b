/*
 * Replaces nothing by itself: the command that runs the replacement servers of stubs/server on their
 * own, on the ports src/main/assets/application.properties points the app at.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import stubs.catalog.CatalogServer;
import stubs.splash.SplashServer;
import stubs.storefront.StorefrontServer;

/**
 * Run: {@code mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StubServers}
 * (from the project root). Ports come from application.properties (catalog_port, the ports in
 * splash_screen_host and storefront_host), or from the system properties stubs.catalog.port,
 * stubs.splash.port and stubs.storefront.port.
 * With stubs.catalog.legacyPort set (e.g. 80), a second catalog server listens there too, for
 * CatalogAPIClient2.main, whose host catalog-api.example a hosts file given to that JVM
 * (-Djdk.net.hosts.file=...) points at this machine. Runs until stopped (Ctrl-C).
 */
public final class StubServers {

	private StubServers() {
	}

	public static void main(final String[] args) throws Exception {
		final Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(findSettings().toPath())) {
			settings.load(in);
		}
		final List<StubServer> servers = new ArrayList<StubServer>();
		final CatalogServer catalog = new CatalogServer();
		catalog.start(Integer.getInteger("stubs.catalog.port", Integer.parseInt(settings.getProperty("catalog_port", "0").trim())));
		servers.add(catalog);
		System.out.println("catalog:  " + catalog.getOrigin() + "/" + CatalogServer.APP_BASE_PATH + "/<store id>/...  and  "
				+ catalog.getLegacyBaseUrl() + "/<store id>/...");
		final Integer legacyPort = Integer.getInteger("stubs.catalog.legacyPort");
		if (legacyPort != null) {
			final CatalogServer legacy = new CatalogServer();
			legacy.start(legacyPort.intValue());
			servers.add(legacy);
			System.out.println("catalog:  " + legacy.getLegacyBaseUrl() + "/<store id>/...");
		}
		final SplashServer splash = new SplashServer();
		splash.start(Integer.getInteger("stubs.splash.port", portOf(settings.getProperty("splash_screen_host"))));
		servers.add(splash);
		System.out.println("splash:   " + splash.getOrigin() + "/" + settings.getProperty("splash_screen_base_path", "splashscreen-service")
				+ "/v1/<store id>/messages");
		final StorefrontServer storefront = new StorefrontServer();
		storefront.start(Integer.getInteger("stubs.storefront.port", portOf(settings.getProperty("storefront_host"))));
		servers.add(storefront);
		System.out.println("storefront: " + storefront.getOrigin() + "/" + settings.getProperty("storefront_base_path", "store") + "/v2/...");

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (StubServer server : servers) {
				server.stop();
			}
		}));
		new CountDownLatch(1).await();
	}

	/** The port of a "host:port" setting, 0 (a free port) without one. */
	private static int portOf(final String host) {
		return host == null || host.indexOf(':') < 0 ? 0 : Integer.parseInt(host.substring(host.indexOf(':') + 1).trim());
	}

	private static File findSettings() throws IOException {
		File current = new File("").getAbsoluteFile();
		while (current != null) {
			final File candidate = new File(current, "src/main/assets/application.properties");
			if (candidate.isFile()) {
				return candidate;
			}
			current = current.getParentFile();
		}
		throw new IOException("src/main/assets/application.properties not found from " + new File("").getAbsolutePath());
	}
}
