/*
 * Runs a JDK HttpServer on the loopback address at a port the OS picks, so a test can point a
 * client at host(), see what was sent and script the answer. Every request goes through the one
 * root handler. It stores the method, URI, Accept header and body in the public fields, hands the
 * exchange to the current Responder and then closes it. The handler calls the responder as it
 * stands, so answer must be set before the client sends. close stops the server.
 */
package com.zaltadex.store.storefront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: an HTTP server on a free loopback port. It records the last request (method, URI,
 * Accept header, body) and answers it with the responder set by the test.
 */
public final class LocalHttpServer implements Closeable {

	/** Answers one request; the request body is given already read. */
	public interface Responder {
		void respond(HttpExchange exchange, String requestBody) throws IOException;
	}

	private final HttpServer mServer;
	/**
	 * Volatile because the handler runs on the server's thread while the test sets the responder
	 * on its own thread.
	 */
	private volatile Responder mResponder;

	/**
	 * These hold only the latest request. Each new request overwrites them, and they stay null
	 * until the first request arrives.
	 */
	public volatile String method;
	public volatile String uri;
	public volatile String accept;
	public volatile String body;

	public LocalHttpServer() throws IOException {
		// Port 0 asks the OS for a free port, and a backlog of 0 takes the system default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				method = exchange.getRequestMethod();
				uri = exchange.getRequestURI().toString();
				// getFirst gives null when the client sent no Accept header.
				accept = exchange.getRequestHeaders().getFirst("Accept");
				// The body is read in full before the responder runs, so a responder gets it as a
				// string rather than as a stream.
				body = read(exchange.getRequestBody());
				mResponder.respond(exchange, body);
				exchange.close();
			}
		});
		mServer.start();
	}

	/** host:port, as the configs take it. */
	public String host() {
		// The result has no scheme: the loopback host name, a colon, and the port that was
		// actually bound.
		return InetAddress.getLoopbackAddress().getHostName() + ":" + mServer.getAddress().getPort();
	}

	public void answer(Responder responder) {
		mResponder = responder;
	}

	/**
	 * Replaces any earlier responder, so every later request gets this same status and body.
	 */
	public void answer(final int status, final String responseBody) {
		mResponder = new Responder() {
			@Override
			public void respond(HttpExchange exchange, String requestBody) throws IOException {
				send(exchange, status, responseBody);
			}
		};
	}

	public static void send(HttpExchange exchange, int status, String responseBody) throws IOException {
		if (responseBody == null) {
			// A length of -1 tells HttpServer that no body follows, as a 204 needs.
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		byte[] bytes = responseBody.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The length is counted in UTF-8 bytes, not chars, so "é" counts as 2.
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	@Override
	public void close() {
		// A delay of 0 waits for no exchange still in progress.
		mServer.stop(0);
	}
}
