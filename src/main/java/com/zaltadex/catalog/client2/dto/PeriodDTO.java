package com.zaltadex.catalog.client2.dto;

import java.io.Serializable;

/**
 * The length of a subscription period, in units such as "month".
 */
public class PeriodDTO implements Serializable {

	private static final long serialVersionUID = -3525263540954893357L;

	private int length;
	private String unit;
}
