/*
 * Fetches JSON over HTTP GET and maps it onto DTO classes with Jackson. executeGet calls
 * httpGetJsonText for the body, parses it into a tree and then either raises
 * CatalogServiceException for an error payload or converts the tree to the requested class through
 * the given factory. The nested factories swap in custom deserializers that pick a concrete DTO
 * from a node's "type" or "albums" field, and UrlBuilder assembles the request URLs. The proxy is
 * the only shared state and applies to each later request.
 */
package com.zaltadex.catalog.client;

import com.zaltadex.catalog.rest.dto.ArtistWithAlbumsDTO;
import com.zaltadex.catalog.rest.dto.chart.AlbumChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.AlbumSearchItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ArtistChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.ChartChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackChartItemDTO;
import com.zaltadex.catalog.rest.dto.chart.TrackSearchItemDTO;
import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;
import com.onmobile.apache.http.HttpHost;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.impl.client.DefaultHttpClient;
import com.onmobile.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.BeanProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.DeserializerFactory;
import org.codehaus.jackson.map.DeserializerProvider;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.deser.CustomDeserializerFactory;
import org.codehaus.jackson.map.deser.StdDeserializerProvider;
import org.codehaus.jackson.type.JavaType;

public class HttpHelper {

	private HttpHost proxy;

	public HttpHelper(){}

	public HttpHelper(HttpHost proxy){
		this.proxy = proxy;
	}

	public String httpGetJsonText(String url) {
		// A new client is created for each request and its connection manager is shut down in the
		// finally block, so no connections are reused between calls.
		HttpClient http = new DefaultHttpClient();
		try {
			if (proxy != null){
				http.getParams().setParameter("http.route.default-proxy", proxy);
			}

			// HttpGet parses its argument as a URI, which rejects raw spaces and '|', so those two
			// are percent-encoded first; other characters must already be encoded.
			url = url.replace(" ", "%20");
			url = url.replace("|", "%7C");

			HttpGet method = new HttpGet(url);
			HttpResponse response = http.execute(method);

			// Any status other than 200, including other 2xx codes, is treated as a failure.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("Status code was: " + response.getStatusLine().getStatusCode());
			}

			// UTF-8 is only the fallback; a charset declared by the response entity takes
			// precedence.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		catch (Exception e)
		{
			// Network errors and bad status codes leave here unchecked, so callers get no
			// CatalogServiceException for them.
			throw new RuntimeException(e.getMessage(), e);
		}
		finally
		{
			http.getConnectionManager().shutdown();
		}
	}

	public <T> T executeGet(String url, Class<T> clazz, DeserializerFactory factory) throws CatalogServiceException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// A fresh mapper per call binds the caller's factory, so different calls can decode
			// the same JSON shapes differently.
			mapper.setDeserializerProvider(new StdDeserializerProvider(factory));
			JsonNode jsonNode = mapper.readTree(httpGetJsonText(url));

			// findValue searches the whole tree, so an "errors" field at any depth, not just the
			// top level, sends the response down the error path.
			if (jsonNode.findValue("errors") != null) {
				throw new CatalogServiceException(mapper.treeToValue(jsonNode, ErrorsDTO.class));
			} else {
				return mapper.treeToValue(jsonNode, clazz);
			}
		} catch (CatalogServiceException catExc){
			// Rethrown unchanged so it is not wrapped by the Throwable clause below.
			throw catExc;
		} catch(Throwable t) {
			// Everything else, including the RuntimeException from httpGetJsonText, is wrapped
			// with this parse message.
			throw new RuntimeException("Can't parse response from Catalog Service", t );
		}
	}

	public void setProxy(HttpHost proxy) {
		this.proxy = proxy;
	}

	public static class ArtistDeserializerFactory extends CustomDeserializerFactory {
		@Override
		public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p,
																													 JavaType type, final BeanProperty property)
				throws JsonMappingException {
			// Matches on the type's string form, so any type whose name contains ArtistBaseDTO
			// gets the custom deserializer.
			if (type.toString().contains("ArtistBaseDTO")) {
				return new ArtistJsonDeserializer();
			} else {
				return super.createBeanDeserializer(config, p, type, property);
			}
		}
	}

	public static class SearchDeserializerFactory extends CustomDeserializerFactory {
		@Override
		public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p,
																													 JavaType type, final BeanProperty property)
				throws JsonMappingException {
			// Only types whose string form contains java.lang.Object are redirected; named bean
			// types keep the standard deserializer.
			if (type.toString().contains("java.lang.Object")) {
				return new SearchJsonDeserializer();
			} else {
				return super.createBeanDeserializer(config, p, type, property);
			}
		}
	}

	public static class ChartsDeserializerFactory extends CustomDeserializerFactory {
		@Override
		public JsonDeserializer<Object> createBeanDeserializer(DeserializationConfig config, DeserializerProvider p,
																													 JavaType type, final BeanProperty property)
				throws JsonMappingException {
			if (type.toString().contains("java.lang.Object")) {
				return new ChartJsonDeserializer();
			} else {
				return super.createBeanDeserializer(config, p, type, property);
			}
		}
	}

	public static class ArtistJsonDeserializer extends JsonDeserializer<Object> {
		@Override
		public Object deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			JsonNode node = jp.readValueAsTree();

			JsonNode albumsNode = node.findValue("albums");

			// albums is searched at any depth, and a node without it deserializes to null rather
			// than to a plain artist.
			if (albumsNode != null) {
				return jp.getCodec().treeToValue(node, ArtistWithAlbumsDTO.class);
			}

			return null;
		}
	}

	public static class SearchJsonDeserializer extends JsonDeserializer<Object> {
		@Override
		public Object deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			JsonNode node = jp.readValueAsTree();

			// The item's own type field decides; findValue, which also searches nested objects, is
			// used only when the item has none. A missing type, or a value other than album or
			// track, yields null.
			JsonNode typeNode = node.has("type") ? node.get("type") : node.findValue("type");

			if (typeNode != null) {
				String type = typeNode.getValueAsText();
				if ("album".equals(type)) {
					return jp.getCodec().treeToValue(node, AlbumSearchItemDTO.class);
				} else if ("track".equals(type)) {
					return jp.getCodec().treeToValue(node, TrackSearchItemDTO.class);
				}
			}

			return null;
		}
	}

	public static class ChartJsonDeserializer extends JsonDeserializer<Object> {
		@Override
		public Object deserialize(JsonParser jp, DeserializationContext ctxt)
				throws IOException, JsonProcessingException {
			JsonNode node = jp.readValueAsTree();

			// Same type lookup as the search deserializer, with two more accepted values: artist
			// gives ArtistChartItemDTO and chart gives ChartChartItemDTO, while any other value
			// gives null.
			JsonNode typeNode = node.has("type") ? node.get("type") : node.findValue("type");

			if (typeNode != null) {
				String type = typeNode.getValueAsText();
				if ("album".equals(type)) {
					return jp.getCodec().treeToValue(node, AlbumChartItemDTO.class);
				} else if ("track".equals(type)) {
					return jp.getCodec().treeToValue(node, TrackChartItemDTO.class);
				} else if ("artist".equals(type)) {
					return jp.getCodec().treeToValue(node, ArtistChartItemDTO.class);
				} else if ("chart".equals(type)) {
					return jp.getCodec().treeToValue(node, ChartChartItemDTO.class);
				}
			}

			return null;
		}
	}

	public static class UrlBuilder {

		/**
		 * Decides between '?' and '&'; the first appended parameter always starts with '?', so the
		 * base URL is expected to carry no query string.
		 */
		private boolean firstParam = true;

		private StringBuffer url;

		public UrlBuilder(String url) {
			this.url = new StringBuffer(url);
		}

		public UrlBuilder appendPathElement(Object pathElement){
			// Path elements are appended as their toString text, unencoded. A non-empty base is
			// required, since its last character is read; for example base/x plus 7 gives
			// base/x/7, and base/x/ plus 7 gives the same.
			if (pathElement != null && !pathElement.toString().isEmpty()) {
				// Making it possible to both prefix and do not prefix the path elements
				// with the '/' symbol
				if (url.charAt(url.length() - 1) != '/') {
					url.append('/');
				}
				url.append(pathElement);
			}
			return this;
		}

		public UrlBuilder appendParam(String name, Object value){
			String param = name + "=" + encodeValue(value);
			// A null or empty value skips the parameter entirely, so optional arguments leave no
			// name= behind. Values are URL-encoded as UTF-8.
			if (param != null && !param.isEmpty() && value != null && !value.toString().isEmpty()) {
				if (firstParam) {
					url.append("?");
					firstParam = false;
				} else {
					url.append("&");
				}
				url.append(param);
			}
			return this;
		}

		private static String encodeValue(Object value) {
			try {
				// URLEncoder turns spaces into '+', which this replaces with %20, so "a b" becomes
				// a%20b; a literal '+' was already encoded as %2B and is unaffected.
				return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String toString() {
			return url.toString();
		}
	}
}
