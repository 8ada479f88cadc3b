/*
 * Checked exception carrying the ErrorsDTO parsed from an error response; it sets no message or
 * cause, so details come only from getErrorsDTO.
 */
package com.zaltadex.catalog.client;

import com.zaltadex.catalog.rest.dto.error.ErrorsDTO;

/**
 * Catalog Service Error wrapper
 */
public class CatalogServiceException extends Exception {

	private static final long serialVersionUID = -6538178042669133824L;

	private ErrorsDTO errorsDTO;

	public CatalogServiceException(ErrorsDTO errorsDTO) {
		setErrorsDTO(errorsDTO);
	}

	public final void setErrorsDTO(ErrorsDTO errorsDTO) {
		this.errorsDTO = errorsDTO;
	}

	public ErrorsDTO getErrorsDTO() {
		return errorsDTO;
	}
}
