/*
 * Stand-in for the ringback service's song model (com.lwm.rbt.model.asset.Song), which no registry
 * serves. The project only holds it (catalog.rest StoreAvailabilityDTO.getRbt/setRbt) and calls no
 * member of it.
 */
package com.lwm.rbt.model.asset;

/**
 * A ringback song of the ringback service.
 */
public class Song {
}
