/*
 * Copies a catalog ringtone DTO into a database Ringtone. The DTO ID fills both the item and
 * source IDs, and the source is fixed to LWM. A null artist ID stays null instead of becoming the
 * string "null", and the file location is the media file's absolute path.
 */
package com.zaltadex.cds.catalog;

import com.zaltadex.catalog.client2.dto.content.RingToneDTO;
import com.zaltadex.database.dto.Ringtone;

import java.io.File;

public class CatalogToDBTranslator {

    public static Ringtone translateRingtone(RingToneDTO ringtoneDTO, File mediaFile) {

        Ringtone ringtone = new Ringtone();
        ringtone.setItemId(ringtoneDTO.getID());
        ringtone.setSource("LWM");
        ringtone.setSourceId(ringtoneDTO.getID());
        ringtone.setTitle(ringtoneDTO.getTrackName());
        ringtone.setPrimaryArtistId(ringtoneDTO.getPrimaryArtistID() == null ? null : String.valueOf(ringtoneDTO.getPrimaryArtistID()));
        ringtone.setPrimaryArtistName(ringtoneDTO.getPrimaryArtistName());
        ringtone.setDuration(ringtoneDTO.getDurationInSeconds());
        ringtone.setFileLocation(mediaFile.getAbsolutePath());
        ringtone.setImageURL(ringtoneDTO.getImageURL());

        return ringtone;
    }

}
