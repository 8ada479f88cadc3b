/*
 * Turns splash-screen service responses into objects of a target class, and failed responses into
 * EnhancedHttpResponseException. The target class comes from the constructor argument or, in the
 * no-argument constructor, from the type argument a subclass gives this class. convert passes it
 * to the current Deserializer, which defaults to Gson and can be replaced by setDeserializer.
 */
package com.zaltadex.splashscreen.client.support;

import com.zaltadex.common.http.client.request.AbstractResponseHandler;
import com.zaltadex.splashscreen.client.dto.ErrorCode;
import com.zaltadex.splashscreen.client.dto.ErrorResponse;
import com.zaltadex.splashscreen.client.dto.GsonFactory;
import com.zaltadex.splashscreen.client.support.deserialize.Deserializer;
import com.zaltadex.splashscreen.client.support.deserialize.GsonDeserializer;
import com.onmobile.apache.http.StatusLine;
import com.onmobile.apache.http.client.HttpResponseException;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;

public class BasicSplashScreenResponseHandler<T> extends AbstractResponseHandler<T> {

  private Deserializer deserializer = new GsonDeserializer();
  private final Class<T> responseClass;

  protected BasicSplashScreenResponseHandler() {
    // Works only when the runtime class directly extends this type with a concrete class argument,
    // such as an anonymous subclass; otherwise these casts fail.
    ParameterizedType genericSuperclass = (ParameterizedType) getClass().getGenericSuperclass();
    Class responseClassTmp = (Class) genericSuperclass.getActualTypeArguments()[0];
    this.responseClass = responseClassTmp;
  }

  protected BasicSplashScreenResponseHandler(Class<T> classOfT) {
    this.responseClass = classOfT;
  }

  public void setDeserializer(Deserializer deserializer) {
    this.deserializer = deserializer;
  }

  protected Deserializer getDeserializer() {
    return deserializer;
  }


  @SuppressWarnings("unchecked")
  @Override
  protected T convert(int statusCode, String entity) {
    // 204 No Content for an array type yields an empty array
    if (statusCode == 204 && responseClass.isArray()) {
      return (T)Array.newInstance(responseClass.getComponentType(), 0);
    } else {
      return this.getDeserializer().fromJson(entity, this.responseClass);
    }
  }

  @Override
  protected void createErrorException(StatusLine statusLine, String entityString) throws HttpResponseException {
    ErrorResponse errorResponse;
    try {
      errorResponse = GsonFactory.getGson().fromJson(entityString, ErrorResponse.class);
    } catch (Exception e) {
      errorResponse = new ErrorResponse();
      errorResponse.setCode(ErrorCode.UNSUPPORTED_OPERATION);
      errorResponse.setDescription("We were unable to decode the response from the server");
      errorResponse.setSummary("We were unable to decode the response from the server");
    }
    // Always throws, carrying the HTTP status code, reason phrase and the parsed or fallback body.
    throw new EnhancedHttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase(), errorResponse);
  }
}
