package com.zaltadex.catalog.rest.dom.catalog;

/**
 * A subscription's name and description in one language; the "new" texts, when set, are the ones
 * shown to users who do not hold the subscription yet.
 */
public class SubscriptionTranslation {

	private final String mLanguage;
	private final String mName;
	private final String mDescription;
	private final String mNameNew;
	private final String mDescriptionNew;

	public SubscriptionTranslation(String language, String name, String description, String nameNew,
			String descriptionNew) {
		mLanguage = language;
		mName = name;
		mDescription = description;
		mNameNew = nameNew;
		mDescriptionNew = descriptionNew;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public String getName() {
		return mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getNameNew() {
		return mNameNew;
	}

	public String getDescriptionNew() {
		return mDescriptionNew;
	}
}
