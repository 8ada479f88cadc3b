/*
 * Pairs a request index with its response data held as a string, each bound by Gson to a key of
 * the same name. A missing requestIdx reads as 0.
 */
package com.zaltadex.catalog.client2.dto.batch;

import com.google.gson.annotations.SerializedName;

public class RequestResponseDTO {
    @SerializedName("requestIdx")
    private int requestIdx;
    @SerializedName("responseData")
    private String responseData;

    public int getRequestIdx() {
        return requestIdx;
    }

    public void setRequestIdx(int requestIdx) {
        this.requestIdx = requestIdx;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}
