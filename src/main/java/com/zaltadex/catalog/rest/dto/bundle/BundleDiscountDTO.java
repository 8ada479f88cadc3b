/*
 * Holds a bundle discount value for one store. The store id is bound to "store_id" for JSON on
 * getter and setter and for JAXB on the getter; value has no annotation and keeps its bean name.
 */
package com.zaltadex.catalog.rest.dto.bundle;

import javax.xml.bind.annotation.XmlElement;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The discount a store gives on a bundle.
 */
public class BundleDiscountDTO
{
    private long storeId;
    private double value;

    @XmlElement(name = "store_id")
    @JsonProperty("store_id")
    public long getStoreId()
    {
        return storeId;
    }

    @JsonProperty("store_id")
    public void setStoreId(long storeId)
    {
        this.storeId = storeId;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }
}
