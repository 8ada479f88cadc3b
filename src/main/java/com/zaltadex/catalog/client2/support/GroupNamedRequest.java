/*
 * Adds a required group name to a catalog request. The builder's groupName setter stores it,
 * validate() rejects it after the base store checks pass, and the constructed request keeps it for
 * subclasses to read through getGroupName().
 */
package com.zaltadex.catalog.client2.support;

public class GroupNamedRequest<T> extends CatalogRequest<T> {

	public static abstract class GroupNamedRequestBuilder<T, Y extends CatalogRequest<T>, R extends AbstractCatalogRequestBuilder<T, Y, R>>
			extends AbstractCatalogRequestBuilder<T, Y, R> {
		
		private String groupName;

		public R groupName(String groupName) {
			this.groupName = groupName;
			return self();
		}

		@Override
		protected void validate() {
			super.validate();
			// A whitespace-only name such as "  " also fails, because trim() reduces it to length
			// zero.
			if (groupName == null || groupName.trim().length() == 0) {
				throw new IllegalStateException("Group name is required.");
			}
		}
	}

	private final String groupName;

	protected GroupNamedRequest(GroupNamedRequestBuilder<T, ?, ?> builder) {
		super(builder);
		groupName = builder.groupName;
	}

	protected String getGroupName() {
		return groupName;
	}

}
