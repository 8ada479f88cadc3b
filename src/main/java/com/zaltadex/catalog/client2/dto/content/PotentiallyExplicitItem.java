/*
 * Declares a boolean explicit-content flag, which the ring tone, ringback and track DTOs each hold
 * in a field.
 */
package com.zaltadex.catalog.client2.dto.content;

public interface PotentiallyExplicitItem {

    public abstract boolean getExplicitFlag();

    public abstract void setExplicitFlag(boolean explicitFlag);

}
