/*
 * Contract for anything that can appear in a chart: a numeric id, a type string and a
 * ChartItemType. The enum maps each type to one or more strings. Its first string is the one
 * written out, and every string is accepted when parsing through valueOfTypeString.
 */
package com.zaltadex.catalog.rest.dto.chart;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public interface ChartableItem extends Serializable
{
    public enum ChartItemType
    {
        ALBUM("album"),
        ARTIST("artist"),
        CHART("chart"),
        TRACK("track"),
        /**
         * Two strings: "realtone" is written out, and "ringtone" is accepted too, so both parse to
         * RING_TONE.
         */
        RING_TONE("realtone", "ringtone"),
        RINGBACK_TONE("ringback", "rbt"),
        BUNDLE("bundle"),
        ERROR_TYPE_FIELD("field"),
        ERROR_TYPE_GLOBAL("global"),
        RECO_BASIC("basic"),
        RECO_FILTER("filter"),
        PLAYLIST("playlist");

        private static Map<String, ChartItemType> sTypeStringMap = new HashMap<String, ChartableItem.ChartItemType>();

        /**
         * Runs after every constant exists and fills the lookup from all strings of all types. If
         * two types shared a string, the later one would win.
         */
        static
        {
            for (ChartItemType periodType : values())
            {
                for (String s : periodType.getTypeStrings())
                {
                    sTypeStringMap.put(s, periodType);
                }
            }
        }

        private String[] type;

        private ChartItemType(String... type)
        {
            this.type = type;
        }

        public String getTypeString()
        {
            return type[0];
        }

        public String[] getTypeStrings()
        {
            // Returns the enum's own array, not a copy.
            return type;
        }

        public static ChartItemType valueOfTypeString(String name)
        {
            // The input is lowercased and trimmed, so " RBT " gives RINGBACK_TONE. An unknown
            // string throws IllegalArgumentException, and a null name throws NullPointerException.
            ChartItemType ret = sTypeStringMap.get(name.toLowerCase().trim());
            if (ret == null)
            {
                throw new IllegalArgumentException(name + " is not a valid content type");
            }

            return ret;
        }
    }

    long getId();

    String getType();
    
    ChartItemType getChartItemType();

}
