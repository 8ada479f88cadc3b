/*
 * Serializable base for capability DTOs, holding just a CapabilityType whose only constant is
 * MODES; subclasses add the capability's values.
 */
package com.zaltadex.store.storefront.dto.capabilities;

import java.io.Serializable;

public abstract class Capability implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public static enum CapabilityType {
        MODES
    }

    private CapabilityType capability;
    
    public CapabilityType getCapability() {
        return this.capability;
    }
    
    public void setCapability(CapabilityType capability) {
        this.capability = capability;
    }
}
