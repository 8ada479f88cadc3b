/*
 * Wraps a bundle's discounts for JAXB as a "bundle" root whose list is written as a "discounts"
 * element holding one "discount" element per entry.
 */
package com.zaltadex.catalog.rest.dto.bundle;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO Class for retrieving the bundle discount information
 */
@XmlRootElement(name = "bundle")
public class BundleDiscountsDTO
{

	/**
	 * Null until setDiscounts is called.
	 */
	private List<BundleDiscountDTO> discounts;

	@XmlElement(name = "discount")
	@XmlElementWrapper(name = "discounts")
	public List<BundleDiscountDTO> getDiscounts()
    {
		return discounts;
	}

	public void setDiscounts(List<BundleDiscountDTO> discounts)
    {
		this.discounts = discounts;
	}

}
