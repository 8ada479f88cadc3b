package com.zaltadex.store.storefront.dto.rbt;

/**
 * An individual caller with its own ringback play rules.
 */
public class Caller extends CallingParty {
	private static final long serialVersionUID = 1L;

	private String name;

	private String phonenumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	/**
	 * The phone number in the form the ringback service keys callers by: digits only, without the
	 * leading 1 of an 11-digit number, e.g. "+1 (555) 123-4567" gives "5551234567".
	 */
	public String getRbtFormattedPhoneNumber() {
		String phone = phonenumber.replaceAll("[^0-9]", "");
		if (phone.length() == 11 && phone.startsWith("1")) {
			phone = phone.substring(1);
		}
		return phone;
	}
}
