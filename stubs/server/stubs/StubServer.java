/*
 * Replaces nothing by itself: the small HTTP server base that the replacement servers in stubs/server
 * (the catalog, the splash-screen message service and the storefront stand-ins) run on, built on the
 * JDK's com.sun.net.httpserver. A server listens on the loopback address only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One replacement server. {@link #start(int)} binds it to the loopback address (port 0: a free port)
 * and gives the port, {@link #getOrigin()} gives {@code http://localhost:<port>}, {@link #stop()} ends
 * it. Each request goes to {@link #handle(StubRequest)}; one that answers nothing gets 404, one that
 * throws gets 500 with the stack trace as text.
 */
public abstract class StubServer {

	private final String mName;
	private HttpServer mServer;
	private ExecutorService mExecutor;

	protected StubServer(final String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @param port the port to listen on, 0 for a free one
	 * @return the port listened on
	 */
	public synchronized int start(final int port) throws IOException {
		if (mServer != null) {
			throw new IllegalStateException(mName + " is already running on port " + getPort());
		}
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::dispatch);
		mExecutor = Executors.newCachedThreadPool(runnable -> {
			final Thread thread = new Thread(runnable, mName);
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(mExecutor);
		server.start();
		mServer = server;
		return getPort();
	}

	/**
	 * @return the port listened on, or -1 when not running
	 */
	public synchronized int getPort() {
		return mServer == null ? -1 : mServer.getAddress().getPort();
	}

	public synchronized boolean isRunning() {
		return mServer != null;
	}

	/**
	 * @return http://localhost:&lt;port&gt;, the root of this server's URLs
	 */
	public String getOrigin() {
		final int port = getPort();
		if (port < 0) {
			throw new IllegalStateException(mName + " is not running");
		}
		return "http://localhost:" + port;
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
			mExecutor = null;
		}
	}

	/**
	 * Finds stubs/data/&lt;name&gt; from the working directory up (Maven runs tests and exec:java in
	 * the project root), or in the directory the system property stubs.data names.
	 */
	public static File dataFile(final String name) {
		final String dir = System.getProperty("stubs.data");
		if (dir != null) {
			return new File(dir, name);
		}
		File current = new File("").getAbsoluteFile();
		while (current != null) {
			final File candidate = new File(current, "stubs/data/" + name);
			if (candidate.isFile()) {
				return candidate;
			}
			current = current.getParentFile();
		}
		throw new IllegalStateException("stubs/data/" + name + " not found from " + new File("").getAbsolutePath());
	}

	/**
	 * Answers one request through the respond methods of the request; answering nothing gives 404.
	 */
	protected abstract void handle(StubRequest request) throws IOException;

	private void dispatch(final HttpExchange exchange) {
		final StubRequest request = new StubRequest(exchange);
		try {
			handle(request);
			if (!request.isAnswered()) {
				request.respond(404, "text/plain; charset=utf-8",
						("No " + request.getMethod() + " " + request.getRawPath() + " on " + mName).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			if (!request.isAnswered()) {
				final StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				try {
					request.respond(500, "text/plain; charset=utf-8", trace.toString().getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					// the client is gone
				}
			}
		} finally {
			exchange.close();
		}
	}
}
