/*
 * Unchecked exception that carries an optional ErrorDTO next to its message. Unlike the field
 * validation exception, the two-argument constructor stores the DTO as given and does not write
 * the message into it.
 */
package com.zaltadex.catalog.rest.exceptions;

import com.zaltadex.catalog.rest.dto.error.ErrorDTO;

public class StoreDiscountNotDefinedException extends RuntimeException {

    private static final long serialVersionUID = 7740824975847489571L;

    private ErrorDTO errorDto;

    public StoreDiscountNotDefinedException() {
    }

    public StoreDiscountNotDefinedException( ErrorDTO errorDto ) {
        this.errorDto = errorDto;
    }

    public StoreDiscountNotDefinedException( ErrorDTO errorDto, String message ) {
        super( message );
        setErrorDto( errorDto );
    }

    public ErrorDTO getErrorDto() {
        return errorDto;
    }

    public void setErrorDto( ErrorDTO errorDto ) {
        this.errorDto = errorDto;
    }

}
