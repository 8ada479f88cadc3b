package com.zaltadex.mobile.media;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Common Interface for tag file objects, provides raw
 * data to the library to be updated once modified
 */

//##############################################################################
//
// Interface SongMetaDataHandler :
//                   Class that supports stream lined parsing of meta data.
//
//
//##############################################################################
public interface SongMetaDataHandler
{


/**
 * KOZ major version 0
 */
    public final static int KOZ_MAJOR_VERSION0 = 0;
/**
 * KOZ major version 1
 */
    public final static int KOZ_MAJOR_VERSION1 = 1;
/**
 * KOZ major version 2
 */
    public final static int KOZ_MAJOR_VERSION2 = 2;
/**
 * KOZ major version 3
 */
    public final static int KOZ_MAJOR_VERSION3 = 3;
/**
 * Indicates KOZ Audio AAC Media
 */
    public final static int KOZ_MAJOR_VERSION_AAC = 100;
/**
 * Indicates KOZ Audio AAC MP4 Media
 */
    public final static int KOZ_MAJOR_VERSION_AAC_MP4 = 101;
/**
 * Indicates KOZ Audio MP3 Media
 */
    public final static int KOZ_MAJOR_VERSION_MP3 = 102;
/**
 *  returns the Identifier name
 *
 *  @return Identifier name
 */
  String getMediaId();

/**
 * Gets the artist of the song
 *
 * @return Artist of the song
 */
  String getArtist();

/**
 * Gets the album of the song
 *
 * @return Album of the song
 */
  String getAlbum();

/**
 * Gets the genre of the song
 *
 * @return Genre of the song
 */
  String[] getGenres();

/**
 * Gets the duration of the song
 *
 * @return Duration of the song
 */
  int getDuration();

/**
 * Gets the Track # of the song
 *
 * @return Track # of the song
 */

  int getTrackNumber();

/**
 * Gets the play count threshold of the song
 *
 * @return play count threshold of the song
 */
  String getPlayCountThreshold();

/**
 * Gets the title of the song
 *
 * @return Title of the song
 */
  String getTitle();
/**
 * Gets the TSKP of the song
 *
 * @return TSKP of the song
 */

  String getTSKP();
/**
 * Sets the Album Art for the song
 * @param buf - album art image as a buffer of bytes
 */
  void setAlbumImage(byte[] buf);
/**
 * Sets the album of the song
 *
 * @param String - Album for save off
 */
  void setAlbum(String album);
/**
 * Sets the artist of the song
 *
 * @param String - Artist for save off
 */
  void setArtist(String Artist);
/**
 * Sets the TSKP of the song
 *
 * @param String - TSKP for save off
 */

  void setTSKP(String tskp);
/**
 * Sets the title of the song
 *
 * @param String - Title for save off
 */
  void setTitle(String title);
/**
 * Sets the duration of the song
 * @param String for duration time
 */
  void setDuration(String length);
/**
 * Sets the genre for song
 *  @param String for genre
 */
  void setGenre(String genre);
/**
 * Save off the current In the OutputStream
 *
 * @param OutputStream for saving file
 */
  void save(OutputStream output) throws IOException;
/**
 * Returns whether or not the object is a KZi stub.
 *
 *  @return boolean for KZi stub objects
 */
  boolean isKziStub();
/**
 * Returns the KOZ major version of the media.
 *
 *  @return KOZ major version of the media.
 */
  byte getKOZMajorVersion();
/**
 * Returns the KOZ minor version of the media.
 *
 *  @return KOZ minor version of the media.
 */
  byte getKOZMinorVersion();
/**
 * Returns the KOZ data length of the media.
 *
 *  @return KOZ data length of the media.
 */
  int getDataLength();
/**
 * Returns the KOZ header CRC of the media.
 *
 *  @return KOZ header CRC of the media.
 */
  int getHeaderCRC();
/**
 * Returns the KOZ encrypted header CRC of the media.
 *
 *  @return KOZ encrypted header CRC of the media.
 */
  int getEncryptedHeaderCRC();
/**
 * Returns the KOZ encryption type of the media.
 *
 *  @return encyption type of the media.
 */
  byte getEncryptionType();
/**
 * Returns the KOZ channel type of the media.
 *
 *  @return channel type of the media.
 */
  byte getChannelType();
/**
 * Returns whether or not the object has an audio track.
 *
 *  @return boolean has audio tracks
 */
  boolean hasAudioTrack();
/**
 * Returns whether or not the object has an video track.
 *
 *  @return boolean has video tracks
 */
  boolean hasVideoTrack();
  
/**
 * Free any resources held by the instance
 */
  void release();
}
