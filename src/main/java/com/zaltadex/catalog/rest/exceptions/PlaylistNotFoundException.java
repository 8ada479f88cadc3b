/*
 * Unchecked exception that carries only a caller-supplied message, with no error DTO and no cause.
 */
package com.zaltadex.catalog.rest.exceptions;

public class PlaylistNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 2963435157735793989L;

    public PlaylistNotFoundException( String msg ) {
        super( msg );
    }

}
