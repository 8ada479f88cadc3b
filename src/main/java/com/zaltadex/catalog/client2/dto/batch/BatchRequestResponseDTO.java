/*
 * Wraps the list of per-request results under the JSON key batchResponse. The constructor starts
 * the list empty, so Gson leaves an empty list when that key is absent.
 */
package com.zaltadex.catalog.client2.dto.batch;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BatchRequestResponseDTO {
    @SerializedName("batchResponse")
    private List<RequestResponseDTO> batchResponse;

    public BatchRequestResponseDTO() {
        batchResponse = new ArrayList<RequestResponseDTO>();
    }

    public List<RequestResponseDTO> getBatchResponse() {
        return batchResponse;
    }

    public void setBatchResponse(List<RequestResponseDTO> batchResponse) {
        this.batchResponse = batchResponse;
    }
}
