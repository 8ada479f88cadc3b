package com.zaltadex.catalog.rest.dom.catalog;

/**
 * The catalog's track entity, as carried by a store availability.
 */
public class Track {
}
