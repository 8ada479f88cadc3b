package com.zaltadex.catalog.rest.services.impl.banner;

import com.zaltadex.catalog.rest.api.banner.GetBannerBaseByIdRequest;
import com.zaltadex.catalog.rest.dto.BannerBaseDTO;

import java.util.Collection;

/**
 * Finds banners by id among the banners it is given.
 */
public class BannerBaseService {

	private final Collection<BannerBaseDTO> mBanners;

	public BannerBaseService(Collection<BannerBaseDTO> banners) {
		mBanners = banners;
	}

	/**
	 * @return the banner whose banner id is the requested id, or null if there is none.
	 */
	public BannerBaseDTO execute(GetBannerBaseByIdRequest request) {
		final String id = Long.toString(request.getId());
		for (BannerBaseDTO banner : mBanners) {
			if (id.equals(banner.getBannerId())) {
				return banner;
			}
		}
		return null;
	}
}
