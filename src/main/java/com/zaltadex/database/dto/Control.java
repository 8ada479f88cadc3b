/*
 * Maps the lwm_control table: a generated id and a required last_update value.
 */
package com.zaltadex.database.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "lwm_control")
public class Control {

    @DatabaseField(columnName = "_id", generatedId = true)
    private Long _id;

    /**
     * canBeNull = false: this must be set before create, or the insert fails.
     */
    @DatabaseField(canBeNull = false, columnName = "last_update")
    private Long lastUpdate;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
