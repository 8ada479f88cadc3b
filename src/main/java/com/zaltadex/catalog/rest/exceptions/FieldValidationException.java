/*
 * Unchecked exception that carries an ErrorDTO describing a rejected field next to the usual
 * message. The DTO can be given at construction or set later through the setter.
 */
package com.zaltadex.catalog.rest.exceptions;

import com.zaltadex.catalog.rest.dto.error.ErrorDTO;

public class FieldValidationException extends RuntimeException {

    private static final long serialVersionUID = 8264030596893093066L;

    private ErrorDTO errorDto;

    public FieldValidationException() {
    }

    public FieldValidationException( ErrorDTO errorDto ) {
        this.errorDto = errorDto;
    }

    public FieldValidationException( ErrorDTO errorDto, String message ) {
        super( message );
        // The message is copied into the supplied DTO before it is stored, so the caller's DTO is
        // changed, and a null errorDto fails here with a NullPointerException.
        errorDto.setMessage( message );
        this.errorDto = errorDto;
    }

    @Deprecated
    public FieldValidationException( String fieldName, String errorCode, String message ) {
        super( message );
        this.errorDto = new ErrorDTO( "field", fieldName, errorCode, message );
    }

    public void setErrorDto( ErrorDTO errorDto ) {
        this.errorDto = errorDto;
    }

    public ErrorDTO getErrorDto() {
        return errorDto;
    }

}
