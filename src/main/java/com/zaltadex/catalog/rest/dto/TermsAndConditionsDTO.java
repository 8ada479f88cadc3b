package com.zaltadex.catalog.rest.dto;

import java.io.Serializable;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Holds Term&Conditions record for a specific `cfg`
 *
 */
public class TermsAndConditionsDTO implements Serializable, HasUpdateDate  {

	private static final long serialVersionUID = -6448948387245649256L;

	/**
     * The "language" of the TC
	 */
	private String lang;

	/**
	 * Client feature check value
	 */
	private long cfg;
	
	/**
	 * The TC data
	 */
	private String terms;
	
	/** The date and time of this term record. */
	private Date update;
	
	/** The version of the T&C record. */
	private Integer version;

    /**
     * Leaves every field unset: cfg is 0 and the rest are null.
     */
    public TermsAndConditionsDTO(){
        super();
    }

	public TermsAndConditionsDTO(long cfg, String terms, Date update) {
		super();
		this.cfg = cfg;
		this.terms = terms;
		this.update = update;
	}

	public TermsAndConditionsDTO(long cfg, String terms, Date update, String lang) {
		this(cfg, terms, update);
		// Sets lang after the three-argument constructor, which leaves lang null.
		setLang(lang);
	}

	/**
	 * Constructors chain from five to four to three arguments. version stays null unless this form
	 * or setVersion sets it.
	 */
	public TermsAndConditionsDTO(long cfg, String terms, Date update, String lang, Integer version) {
		this(cfg, terms, update, lang);
		this.version = version;
	}
	

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getTerms() {
		return terms;
	}

	public long getCfg() {
		return cfg;
	}

	public void setCfg(long cfg) {
		this.cfg = cfg;
	}

	/**
	 * Kept out of JSON output.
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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer id) {
		this.version = id;
	}
}
