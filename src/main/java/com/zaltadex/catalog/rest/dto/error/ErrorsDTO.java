/*
 * Wrapper serialized as an object whose errors array holds ErrorDTO entries; the list defaults to
 * empty.
 */
package com.zaltadex.catalog.rest.dto.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorsDTO implements Serializable {

	private static final long serialVersionUID = -8787264140052185410L;
	
	private List<ErrorDTO> errors = new ArrayList<ErrorDTO>();

	public ErrorsDTO() {
	}
	
	/**
	 * The passed list is stored as is, so passing null replaces the empty default with null.
	 */
	public ErrorsDTO(List<ErrorDTO> errors) {
	    this.errors = errors;
    }
	
	public void setErrors(List<ErrorDTO> errors) {
	    this.errors = errors;
    }
	
	public List<ErrorDTO> getErrors() {
	    return errors;
    }

	@Override
	public String toString() {
		return "ErrorsDTO [errors=" + errors + "]";
	}
}
