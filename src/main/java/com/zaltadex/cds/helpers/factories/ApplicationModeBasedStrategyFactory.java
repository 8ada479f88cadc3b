/*
 * Hands out one of two shared strategy instances, rental or purchase, re-reading the rental-mode
 * setting on every call.
 */
package com.zaltadex.cds.helpers.factories;

import com.zaltadex.cds.configuration.Configuration;

public class ApplicationModeBasedStrategyFactory {

	private static IModeBasedStrategy rentalFactory = new RentalModeBasedStrategy();
	private static IModeBasedStrategy purchaseFactory = new PurchaseModeBasedStrategy();

	public static IModeBasedStrategy getModeBasedStrategy() {

		boolean rental = Configuration.isRentalModeEnabled();

		return rental ? rentalFactory : purchaseFactory;
	}
}
