/*
 * A write-only holder of six client properties: callers fill each through its setter, and the
 * class has no getters, so nothing in it reads the values back.
 */
package com.zaltadex.splashscreen.client.dto;

import java.io.Serializable;

/**
 * What the app tells the splash-screen service about itself, sent as the JSON body of the
 * messages request.
 */
public class ClientData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String applicationIdentifier;

	private String applicationVersion;

	/**
	 * A primitive int, so an unset version code stays 0, while the string fields stay null until
	 * set.
	 */
	private int applicationVersionCode;

	private String language;

	private String manufacturer;

	private String model;

	public void setApplicationIdentifier(String applicationIdentifier) {
		this.applicationIdentifier = applicationIdentifier;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public void setApplicationVersionCode(int applicationVersionCode) {
		this.applicationVersionCode = applicationVersionCode;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
