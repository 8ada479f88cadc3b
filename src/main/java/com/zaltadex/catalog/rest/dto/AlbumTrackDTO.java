package com.zaltadex.catalog.rest.dto;

/**
 * A track as listed on its album.
 */
public class AlbumTrackDTO extends TrackDTO {

    private static final long serialVersionUID = -2137358410357526946L;
}
