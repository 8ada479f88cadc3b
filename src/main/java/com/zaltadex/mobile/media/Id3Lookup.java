package com.zaltadex.mobile.media;

import java.util.Hashtable;

/**
 * This class provides a lookup table for known ID3 meta data 
 * tags.  The singular data is a String that represents the tag name.   The 
 * ordinal sequence is a sequential number that is the element position of a 
 * List.  The hash value of the tag is a compound value of tag version and name.  
 */
class Id3Lookup {

    /**
     * Each version owns a block of 100 ids. The block gives the major version and the remainder
     * gives the ordinal. For example, V3_TRACK = 210 means version 3, ordinal 10. Each block must
     * stay under 100 entries.
     */
    private static final int VERSION0_OFFSET = 0;  // start ID for v0 meta-data values

    private static final int VERSION2_OFFSET = 100;  // start ID for v2 meta-data values

    private static final int VERSION3_OFFSET = 200;  // start ID for v3 meta-data values

    private static final int V0_KTID = VERSION0_OFFSET + 4;

    private static final int V0_MEDIAID = VERSION0_OFFSET + 5;

    private static final int V0_DURATION = VERSION0_OFFSET + 6;

    private static final int V0_KPIC = VERSION0_OFFSET + 7;

    private static final int V0_APIC = VERSION0_OFFSET + 8;

    private static final int V0_PLAYCOUNT = VERSION0_OFFSET + 9;

    private static final int V2_TITLE = VERSION2_OFFSET + 0;

    private static final int V2_ARTIST = VERSION2_OFFSET + 1;

    private static final int V2_ALBUM = VERSION2_OFFSET + 2;

    private static final int V2_GENRE = VERSION2_OFFSET + 3;

    private static final int V2_TRACK = VERSION2_OFFSET + 10;

    private static final int V3_TITLE = VERSION3_OFFSET + 0;

    private static final int V3_ARTIST = VERSION3_OFFSET + 1;

    private static final int V3_ALBUM = VERSION3_OFFSET + 2;

    private static final int V3_GENRE = VERSION3_OFFSET + 3;

    private static final int V3_TRACK = VERSION3_OFFSET + 10;

    /** primary key values where each key represents a single unique tag */
    private static final int [] m_idlist = {

        V2_TITLE,
        V2_ARTIST,
        V2_ALBUM,
        V2_GENRE,
        V0_KTID,
        V0_MEDIAID,
        V0_DURATION,
        V0_KPIC,
        V0_APIC,
        V0_PLAYCOUNT,
        V2_TRACK,
        V3_TITLE,
        V3_ARTIST,
        V3_ALBUM,
        V3_GENRE,
        V3_TRACK,
    };

    /** primary name values where each name represents a single unique tag */
    private static final String [] m_taglist = {

        "TT2",
        "TP1",
        "TAL",
        "TCO",
        "KTID",
        "KMID",
        "TLEN",
        "KPIC",
        "APIC",
        "ID3_PLAYCOUNT_THRESHOLD_TAG",
        "TRK",
        "TIT2",
        "TPE1",
        "TALB",
        "TCON",
        "TRCK",
    };

    /**
     * Maps a tag name to its Integer id. It relies on m_idlist and m_taglist being parallel arrays
     * of equal length, so a new tag must be added at the same index in both.
     */
    private final Hashtable m_lookup = new Hashtable();
    
    /**
     * If a tag name appears twice, the later id wins and getSize drops below the array length.
     */
    Id3Lookup() {
        for ( int i=0; i<m_taglist.length; i++ )
           m_lookup.put( m_taglist[i], new Integer(m_idlist[i]) );
    } 
    
    /**
     * Get the number of mappings maintained internally.
     * @return     number of entries that can be manipulated.
     */
    public int getSize() {
        return ( m_lookup.size() );
    }


    /**
     * Returns the hashid value given an array slot. 
     * @param  seq   index into the array.
     * @return       hashid value which is the element of a list.
     */
    public int getId (int seq) {
        // if index is out-of-bounds, contract will be to stop in the 
        // caller routine.  The detection of end condition will be when we get -1.
        return ( seq >= 0 && seq < m_idlist.length ? m_idlist[seq] : -1 );
    }


    /**
     * Convenience routine returns the slot index of where the hashid value was found.
     * @param  hashid  hashid value which is the element of a list.
     * @return         index into the array.
     */
    public int getSlot(int hashid) {
        // Returns the first matching position, or -1 for an unknown id. For known ids,
        // getId(getSlot(x)) == x.
        int slot = -1;
        for ( int i=0; i<m_idlist.length; i++ ) {
            if ( m_idlist[i] == hashid ) {
                slot = i;  break;
            }
        }
        return ( slot );
    }


    /**
     * Given a hashid value return the ordinal sequence order.
     * @param  hashid  hashid value which is the element of a list.
     * @return         tag ordinal.
     */
    public int getOrdinal (int hashid) {
        // For example, 203 % 100 = 3 and V0_KTID gives 4. Any negative id, including the -1 from
        // find_id3tag, gives -1.
        return ( hashid < 0 ? -1 : hashid % 100 );
    }


    /**
     * This will check our internal table of mappings to see if this tag is found.
     * @param  tag  name of tag as we assume it exists within ID3 encoding.
     * @return      hashid of the tag, or -1 if the tag is unknown.
     */
    public int find_id3tag (String tag) {
        // A null tag makes Hashtable.get throw NullPointerException.
        Object obj = m_lookup.get(tag);
        int ord = ( obj != null ? ((Integer) obj).intValue() : -1 );
        return ( ord );
    }


    /**
     * Given a hashid value return the major ID3 version.
     * @param  hashid  hashid value which is the element of a list.
     * @return         major ID3 edition/version.
     */
    public int get_majorVersion ( int hashid ) {
        int majorid = -1;
        if (hashid >= 0) {
            // For example, 4 gives 0, 110 gives 2 and 210 gives 3. Every id of 200 or more reports
            // 3.
            majorid = (hashid < VERSION2_OFFSET)? 0: ((hashid < VERSION3_OFFSET)? 2: 3);
        }
        return ( majorid );
    }
}
