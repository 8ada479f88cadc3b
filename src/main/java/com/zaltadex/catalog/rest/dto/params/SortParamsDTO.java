package com.zaltadex.catalog.rest.dto.params;

import com.zaltadex.catalog.rest.dto.error.ErrorCodes;
import com.zaltadex.catalog.rest.exceptions.FieldValidationException;
import com.zaltadex.catalog.rest.util.Utils;

/**
 * Class representing sorting parameters in any request
 */
public class SortParamsDTO {

	public static enum SortBy {
		RELEASE_DATE, ALBUM_NAME
	}

	public static enum Ordering {
		ASC, DESC
	}

	private SortBy sortBy;
	private Ordering ordering;

	public SortParamsDTO() {
		// empty
	}

	public SortParamsDTO(Ordering ordering, SortBy sortBy) {
		this.sortBy = sortBy;
		this.ordering = ordering;
	}

	/**
	 * Returns null for null or blank input. Otherwise expects "field" or "field order", split on
	 * single spaces, so "albumName  desc" (two spaces) gives three parts and fails. "albumName
	 * desc" gives ALBUM_NAME/DESC, and any second word other than "asc" means DESC.
	 */
	public static SortParamsDTO parse(String sort) {

		SortParamsDTO sortParam = null;

		if (Utils.isNullOrWhitespace(sort)) {
			// we'll return null
		}
		else {
			sortParam = new SortParamsDTO();
			// expected form: "<field>" or "<field> asc" or "<field> desc"
			String[] attrs = sort.split(" ");
			// there is too many attributes passed
			if(attrs.length > 2) {
				genError();
			}
			// the first value in "attrs" is the sorting field
			String field = attrs[0].trim();

			if ("releaseDate".equals(field)) {
				sortParam.sortBy = SortBy.RELEASE_DATE;
			} 
			else if ("albumName".equals(field)) {
				sortParam.sortBy = SortBy.ALBUM_NAME;
			}
			 else {
				genError();
			}
			// the size==1 of "attr" is also allowed and means "asc"
			// with two values, anything other than "asc" means "desc"
			sortParam.ordering = attrs.length == 1 || "asc".equals(attrs[1].trim())
					? Ordering.ASC : Ordering.DESC;
		}

		return sortParam;
	}

	/**
	 * Inverse of parse: RELEASE_DATE/ASC gives "releaseDate asc". A null ordering gives "desc",
	 * and a null sortBy gives " asc" or " desc".
	 */
	public String toUrlParameters() {
		String ret = "";
		// here we need to add the sorting parameter name
		// sort by release date, otherwise the null is ignored
		if (SortBy.RELEASE_DATE.equals(getSortBy())) {
			ret += "releaseDate";
		}
		else if (SortBy.ALBUM_NAME.equals(getSortBy())) {
			ret += "albumName";
		}
		// the next parameter is value of sorting ordering
		return ret + " " + (Ordering.ASC.equals(getOrdering()) ? "asc"
				: "desc");
	}

	public SortBy getSortBy() {
		return sortBy;
	}

	public Ordering getOrdering() {
		return ordering;
	}

	/**
	 * Always throws, so parse never runs past a call to it. The exception must stay unchecked,
	 * because parse declares none.
	 */
	private static void genError() throws FieldValidationException {
		FieldValidationException exception = new FieldValidationException();
		exception.setErrorDto(ErrorCodes.FIELD_SORT);
		throw exception;
	};

}
