package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Holds FAQ record for a specific `cfg`
 *
 */
public class FAQDTO implements Serializable, HasUpdateDate  {
	
	private static final long serialVersionUID = 3915858021865100086L;

	/**
	 * The "language" of the FAQ
	 */
	private String lang;

	/**
	 * Client feature check value
	 */
	private long cfg;
	
	/**
	 * The FAQ data
	 */
	private String faq;
	
	/** The date and time of this faq record. */
	private Date update;

	/**
	 * There is no no-argument constructor, so instances are built only through these constructors;
	 * lang stays null here.
	 */
	public FAQDTO(long cfg, String faq, Date update) {
		super();
		this.cfg = cfg;
		this.faq = faq;
		this.update = update;
	}

	public FAQDTO(long cfg, String faq, Date update, String lang) {
		this(cfg, faq, update);
		setLang(lang);
	}	
	
	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}

	public String getFaq() {
		return faq;
	}

	public void setFaq(String faq) {
		this.faq = faq;
	}
	
	/**
	 * Kept out of JSON output, so cfg, faq and lang are written.
	 */
	@Override
	@JsonIgnore
	public Date getUpdate() {
		return update;
	}

	@Override
	public void setUpdate(Date update) {
		this.update = update;
	}
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}	

}
