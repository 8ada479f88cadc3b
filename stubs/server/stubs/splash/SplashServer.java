/*
 * Stands in for the splash-screen message service the app asks at start-up
 * (POST .../{version}/{store_id}/messages with the ClientData JSON): answers the messages of
 * stubs/data/splash-messages.json, plus those a test adds, whose conditions the posted ClientData meets.
 */
package stubs.splash;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubs.StubRequest;
import stubs.StubServer;

/**
 * Any base path and version are taken: the path must end in /{store id}/messages. The answer is the
 * JSON array of the matching messages (each as in the data, without its "when", upgrade_url made
 * absolute on this server), [] for none; a body that isn't a JSON object gets 400 with an error
 * response. GET /downloads/... answers the upgrade download of a force_upgrade message.
 */
public class SplashServer extends StubServer {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private final List<JsonObject> mMessages = new ArrayList<JsonObject>();

	/** Serves stubs/data/splash-messages.json of the checkout. */
	public SplashServer() throws IOException {
		this(dataFile("splash-messages.json"));
	}

	public SplashServer(final File dataFile) throws IOException {
		super("splash-screen stub");
		try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
			for (JsonElement message : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("messages")) {
				mMessages.add(message.getAsJsonObject());
			}
		}
	}

	/**
	 * Adds a message for the clients its "when" conditions select (all clients without one), e.g.
	 * {"message_type":"service_outage","title":"...","body":"...","mime_type":"text/plain"}.
	 */
	public synchronized SplashServer addMessage(final String messageJson) {
		mMessages.add(new JsonParser().parse(messageJson).getAsJsonObject());
		return this;
	}

	/** Takes back a message added with {@link #addMessage} (the same JSON). */
	public synchronized SplashServer removeMessage(final String messageJson) {
		mMessages.remove(new JsonParser().parse(messageJson).getAsJsonObject());
		return this;
	}

	@Override
	protected void handle(final StubRequest request) throws IOException {
		final List<String> path = request.getPathSegments();
		if ("GET".equals(request.getMethod()) && path.size() == 2 && "downloads".equals(path.get(0))
				&& upgradePaths().contains("downloads/" + path.get(1))) {
			request.respond(200, "application/vnd.android.package-archive", emptyZip());
			return;
		}
		final int n = path.size();
		if (!"POST".equals(request.getMethod()) || n < 2 || !"messages".equals(path.get(n - 1))
				|| !path.get(n - 2).matches("\\d+")) {
			return;
		}
		final JsonObject client;
		try {
			client = new JsonParser().parse(request.getBodyText()).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			request.respondJson(400, "{\"code\":\"unsupported_operation\",\"summary\":\"Bad client data\","
					+ "\"description\":\"The body must be the client data as a JSON object.\"}");
			return;
		}
		final JsonArray answer = new JsonArray();
		for (JsonObject message : messages()) {
			if (selects(message.getAsJsonObject("when"), client)) {
				final JsonObject copy = new JsonObject();
				for (java.util.Map.Entry<String, JsonElement> field : message.entrySet()) {
					if ("upgrade_url".equals(field.getKey()) && !field.getValue().getAsString().contains("://")) {
						copy.add(field.getKey(), new JsonPrimitive(getOrigin() + "/" + field.getValue().getAsString()));
					} else if (!"when".equals(field.getKey())) {
						copy.add(field.getKey(), field.getValue());
					}
				}
				answer.add(copy);
			}
		}
		request.respondJson(200, answer.toString());
	}

	private synchronized List<JsonObject> messages() {
		return new ArrayList<JsonObject>(mMessages);
	}

	private List<String> upgradePaths() {
		final List<String> paths = new ArrayList<String>();
		for (JsonObject message : messages()) {
			if (message.has("upgrade_url")) {
				paths.add(message.get("upgrade_url").getAsString());
			}
		}
		return paths;
	}

	/** Does the client meet every condition? */
	private static boolean selects(final JsonObject when, final JsonObject client) {
		if (when == null) {
			return true;
		}
		final int versionCode = client.has("application_version_code") ? client.get("application_version_code").getAsInt() : 0;
		final String language = text(client, "language").toLowerCase(Locale.US);
		final Date now = new Date();
		return (!when.has("application_identifier") || text(when, "application_identifier").equals(text(client, "application_identifier")))
				&& (!when.has("min_version_code") || versionCode >= when.get("min_version_code").getAsInt())
				&& (!when.has("max_version_code") || versionCode <= when.get("max_version_code").getAsInt())
				&& (!when.has("language") || language.startsWith(text(when, "language").toLowerCase(Locale.US)))
				&& (!when.has("manufacturer") || text(when, "manufacturer").equalsIgnoreCase(text(client, "manufacturer")))
				&& (!when.has("model") || text(when, "model").equalsIgnoreCase(text(client, "model")))
				&& (!when.has("from") || !now.before(date(text(when, "from"))))
				&& (!when.has("until") || now.before(date(text(when, "until"))));
	}

	private static String text(final JsonObject object, final String name) {
		final JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static Date date(final String text) {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(text);
		} catch (ParseException e) {
			throw new IllegalStateException("bad date in the splash messages: " + text, e);
		}
	}

	/** The upgrade download: an empty ZIP archive (an APK is one), as no real build is at hand. */
	private static byte[] emptyZip() {
		final byte[] zip = new byte[22];
		zip[0] = 'P';
		zip[1] = 'K';
		zip[2] = 5;
		zip[3] = 6;
		return zip;
	}
}
