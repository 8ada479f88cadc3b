/*
 * Builds a store's subscription list with SubscriptionDTOHelperImpl from catalog domain objects,
 * then writes it with Jackson. The JSON is then read back with the client's GsonDeserializer. The
 * test checks the helper's choices of text, price, credits and banner, and also that the server's
 * JSON fields match what the client maps into SubscriptionListDTO.
 */
package com.zaltadex.catalog.rest.dto.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaltadex.catalog.client2.deserialize.GsonDeserializer;
import com.zaltadex.catalog.client2.dto.SubscriptionDTO.SubscriptionType;
import com.zaltadex.catalog.client2.dto.SubscriptionListDTO;
import com.zaltadex.catalog.rest.api.subscription.GetStoreSubscriptionsRequest;
import com.zaltadex.catalog.rest.dom.catalog.Pricecode;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscription;
import com.zaltadex.catalog.rest.dom.catalog.StoreSubscriptionPrice;
import com.zaltadex.catalog.rest.dom.catalog.Subscription;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCredit;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentItem;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionCreditContentType;
import com.zaltadex.catalog.rest.dom.catalog.SubscriptionTranslation;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO;
import com.zaltadex.catalog.rest.services.impl.banner.BannerBaseService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/**
 * Subscriptions built by the catalog, rendered with Jackson and read by the app's catalog client.
 */
public class SubscriptionDTOHelperImplTest {

	/**
	 * One Subscription is offered twice. The first entry has status NEW and banner 900, and the
	 * second has status ACTIVE and banner 0, so each entry shows how status and banner change the
	 * result.
	 */
	@Test
	public void subscriptionsCarryTheTextsPriceCreditsAndBannerOfTheRequestAndReachTheApp() throws Exception {
		// Carries two prices for different stores and two translations. Only the English
		// translation has its fourth field set, the one that the NEW entry's name comes from.
		final Subscription monthly = new Subscription(31, "ringback", true, new Date(0), 1, "month",
				Arrays.asList(new StoreSubscriptionPrice(7, new Pricecode("OTHER"), new BigDecimal("1.00"), "EUR"),
						new StoreSubscriptionPrice(104, new Pricecode("RBT_M"), new BigDecimal("2.99"), "USD")),
				Arrays.asList(new SubscriptionCredit(3, Collections.<SubscriptionCreditContentItem>emptyList(),
						Arrays.asList(new SubscriptionCreditContentType("RINGBACK")))),
				Arrays.asList(new SubscriptionTranslation("fr", "Mensuel", "Par mois", null, null),
						new SubscriptionTranslation("en", "Monthly", "Per month", "Try monthly", null)));
		// Is found by its banner ID "900", set on the next line, while its own ID "5" is what the
		// subscription's next target carries.
		final BannerBaseDTO banner = new BannerBaseDTO("5", "Welcome", BannerBaseDTO.BannerContentType.ALBUM, "http://images.example/w.jpg");
		banner.setBannerId("900");
		final SubscriptionDTOHelperImpl helper = new SubscriptionDTOHelperImpl();
		helper.setBaseBannerService(new BannerBaseService(Arrays.asList(banner)));
		final GetStoreSubscriptionsRequest request = new GetStoreSubscriptionsRequest();
		// Store 104 picks the "RBT_M" price in USD over the other store's price.
		request.setStoreId(104);
		request.setLanguage("en");

		// Banner 0 matches no banner in the service, so the second entry gets no next target.
		final SubscriptionsDTO built = helper.prepareSubscriptionsDTO(request, Arrays.asList(
				new StoreSubscription(monthly, "ext-31", 900, "NEW"),
				new StoreSubscription(monthly, "ext-32", 0, "ACTIVE")));

		final SubscriptionDTO offer = built.getItems().get(0);
		assertEquals("Try monthly", offer.getName());
		assertEquals("Per month", offer.getDescription());
		assertEquals("Monthly", built.getItems().get(1).getName());
		assertEquals("content_item", offer.getCredits().get(0).getRestrictions().get(0).getType());
		assertEquals(Arrays.asList("ringback"), built.getItems().get(1).getCredits().get(0).getRestrictions().get(0).getValues());

		// The JSON passes from Jackson straight to Gson, so a field named differently on the two
		// sides would read back empty.
		final String json = new ObjectMapper().writeValueAsString(built);
		final SubscriptionListDTO read = new GsonDeserializer().fromJson(json, SubscriptionListDTO.class);

		// The full name is needed because this package's own SubscriptionDTO, used at
		// built.getItems(), has the same simple name.
		final com.zaltadex.catalog.client2.dto.SubscriptionDTO readOffer = read.getSubscriptions().get(0);
		assertEquals(31L, readOffer.getID());
		assertEquals(SubscriptionType.RINGBACK, readOffer.getType());
		assertEquals("Try monthly", readOffer.getName());
		assertEquals("RBT_M", readOffer.getRetailPrice().getID());
		assertEquals(new BigDecimal("2.99"), readOffer.getRetailPrice().getAmount());
		assertEquals("USD", readOffer.getRetailPrice().getCurrency());
		assertEquals("5", readOffer.getNext().getID());
		assertNull(read.getSubscriptions().get(1).getNext());
	}
}
