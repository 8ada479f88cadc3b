/*
 * Subclass of IDAndUpdate with no members, typing genre group entries.
 */
package com.zaltadex.catalog.client2.dto.configuration;

import com.zaltadex.catalog.client2.dto.configuration.support.IDAndUpdate;

public class GenreGroupDTO extends IDAndUpdate {
}
