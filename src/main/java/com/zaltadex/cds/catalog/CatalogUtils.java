/*
 * Finds a content item's price in the configured currency by scanning each availability's
 * individual prices in order. getRetailPrice returns only the amount and getRetailPriceDTO the
 * whole entry, and both return null when nothing matches. The break leaves only the inner loop, so
 * a match in a later availability replaces an earlier one. For example, with the currency set to
 * USD, availability A holding USD 1.99 and B holding USD 0.99, the result is 0.99.
 */
package com.zaltadex.cds.catalog;

import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.catalog.client2.dto.content.ContentDTO;
import com.zaltadex.catalog.client2.dto.content.availability.AvailabilityDTO;
import com.zaltadex.catalog.client2.dto.content.availability.RetailPriceDTO;
import com.zaltadex.cds.configuration.Configuration;

import java.math.BigDecimal;

public class CatalogUtils {
	
	private static final String sTag = LogHelper.getLogTag(CatalogUtils.class);

	public static BigDecimal getRetailPrice(final ContentDTO contentItem) {

		BigDecimal value = null;
		for (AvailabilityDTO availability : contentItem.getAvailability()) {
			for (RetailPriceDTO retailPrice : availability.getIndividual()) {
				if (retailPrice.getCurrency() == null) {
					// Entries without a currency are skipped. The logged frame is the second from
					// the bottom of the thread's stack, near the thread's entry point rather than
					// the direct caller.
					StackTraceElement[] st = Thread.currentThread().getStackTrace();
					Log.d(sTag, "Currency is null at " + st[st.length - 2].toString());
					continue;
				}
				// The configured currency code is read again for each entry and compared
				// case-sensitively.
				if (retailPrice.getCurrency().equals(Configuration.getCurrency().getCurrencyCode())) {
					value = retailPrice.getAmount();
					break;
				}
			}
		}
		return value;
	}

    public static RetailPriceDTO getRetailPriceDTO(final ContentDTO contentItem) {

        RetailPriceDTO value = null;
        for (AvailabilityDTO availability : contentItem.getAvailability()) {
            for (RetailPriceDTO retailPrice : availability.getIndividual()) {

                if (retailPrice.getCurrency() == null) {
                    StackTraceElement[] st = Thread.currentThread().getStackTrace();
                    Log.d(sTag, "Currency is null at " + st[st.length - 2].toString());
                    continue;
                }
                if (retailPrice.getCurrency().equals(Configuration.getCurrency().getCurrencyCode())) {
                    value = retailPrice;
                    break;
                }
            }
        }
        return value;
    }
}
