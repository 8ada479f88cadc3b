package com.zaltadex.catalog.rest.dom.catalog;

/**
 * The catalog's album entity, as carried by a store availability.
 */
public class Album {
}
