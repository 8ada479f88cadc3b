/*
 * Turns a batch response JSON object into a BatchRequestResponseDTO. It walks the "batchResponse"
 * array and keeps each entry's requestIdx together with its responseData object as a raw JSON
 * string, so each response can be deserialised on its own later.
 */
package com.zaltadex.catalog.client2.deserialize.support;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zaltadex.catalog.client2.dto.batch.BatchRequestResponseDTO;
import com.zaltadex.catalog.client2.dto.batch.RequestResponseDTO;

import java.lang.reflect.Type;

public class BatchRequestDeserializer implements JsonDeserializer<BatchRequestResponseDTO> {

  @Override
  public BatchRequestResponseDTO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    BatchRequestResponseDTO ret = new BatchRequestResponseDTO();
    
    for (JsonElement batchResponseElement : json.getAsJsonObject().get("batchResponse").getAsJsonArray()) {
      RequestResponseDTO rrDto = new RequestResponseDTO();
      rrDto.setRequestIdx(batchResponseElement.getAsJsonObject().get("requestIdx").getAsInt());
      // responseData must be a JSON object: an array or primitive there makes getAsJsonObject
      // throw, and a missing key leaves get returning null.
      rrDto.setResponseData(batchResponseElement.getAsJsonObject().get("responseData").getAsJsonObject().toString());
      
      // Entries are appended in array order and are not sorted by requestIdx.
      ret.getBatchResponse().add(rrDto);
    }
    return ret;
  }

}
