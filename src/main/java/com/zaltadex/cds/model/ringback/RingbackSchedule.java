/*
 * Holds a ringback schedule ID and its display name, resolving the name lazily from resources for
 * the two schedule IDs that Configuration reports. Before serialization the name is resolved and
 * stored, because the Resources reference is transient and is gone after deserialization.
 */
package com.zaltadex.cds.model.ringback;

import android.content.res.Resources;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.R;
import com.zaltadex.cds.configuration.Configuration;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RingbackSchedule implements Serializable
{
    private static final String sTag = LogHelper.getLogTag(RingbackSchedule.class);

    private static final long serialVersionUID = 1L;

    private final long mID;

    private String mName;

    private transient Resources mResources;

    public RingbackSchedule(long ID, Resources resources)
    {
        mID = ID;
        mResources = resources;
    }

    public RingbackSchedule(long iD, String name)
    {
        mID = iD;
        mName = name;
    }

    public long getID()
    {
        return mID;
    }

    public String getName()
    {
        // Resolves at most once: a cached or constructor-given name wins, and any other ID leaves
        // the name null.
        if (mName == null && mResources != null)
        {
            if (mID == Configuration.getRingBackDefaultRuleSchedule())
            {
                mName = mResources.getString(R.string.ringback_schedule_default);
            }
            else if (mID == Configuration.getRingBackAfterHoursSchedule())
            {
                mName = mResources.getString(R.string.ringback_schedule_after_hours);
            }
        }
        return mName;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // Fills mName while mResources is still set, so the written form carries the name.
        getName();
        out.defaultWriteObject();
    }
}
