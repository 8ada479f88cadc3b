/*
 * Maps each genre row to a database-generated id and a name.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the genre table.
 */
@DatabaseTable(tableName = "genre")
public class Genre {

    @DatabaseField(generatedId = true)
    private Long _id;

    @DatabaseField
    private String name;

}
