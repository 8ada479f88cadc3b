package com.zaltadex.cds.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.helpers.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Stores app bitmaps loaded from the network to the flash drive.
 * 
 * Will clear out any of these stored bitmaps that have expired.
 * The expiry time is hard-coded as 24 hours.
 * Use getInstance() instead of the constructor.
 */
public class BitmapFileCache {
  private static final int EXPIRY_MILLISECONDS = 24 * 60 * 60 * 1000; // 24 hours
  
  private String cacheFilePath = Constants.getCachePath();
  private static final String sTag = LogHelper.getLogTag(BitmapFileCache.class);
  private static volatile BitmapFileCache instance = null;
  
  private BitmapFileCache() {
  }
  
  /**
   * Creates a bitmap file cache that stores its files in the given directory.
   * 
   * @param cacheFilePath The directory in which the cached files live.
   */
  protected BitmapFileCache(String cacheFilePath) {
    this.cacheFilePath = cacheFilePath;
  }
  
  public static BitmapFileCache getInstance() {
    if (instance == null) {
      synchronized(BitmapFileCache.class) {
        if (instance == null) {
          instance = new BitmapFileCache();
        }
      }
    }
    
    return instance;
  }
  
  /**
   * Saves passed bitmap to the local flash drive.
   * 
   * @param filename The name to be used for the file name
   * @param bitmap The bitmap to be saved
   */
  public void saveImageToCache(String filename, Bitmap bitmap) {
    if(bitmap != null){
      File file = getFile(filename);
      
      if( file.exists()) file.delete();
      
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
      } catch (FileNotFoundException e) {
          Log.e(sTag, "Could not save file: " + filename);
      } catch(RuntimeException e){
        Log.e(sTag, "runtime exception: " + e);
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            // Ignore error closing the output stream
          }
        }
      }
    }
    
  }
  
  /**
   * Loads the image from the local cache.  Returns the loaded Bitmap or null if it does not exist.
   * 
   * @param filename The filename to be loaded
   * @return The bitmap file that was loaded
   */
  public Bitmap loadImageFromCache(String filename) {
    Bitmap bitmap = null;
    File f = new File(cacheFilePath);
    f.mkdirs();
    
    String sFileName = getFileName(filename);
    File file = new File(f, sFileName);
    if(file.exists()){
      FileInputStream streamIn = null;
      try {
          streamIn = new FileInputStream(file);
          bitmap = BitmapFactory.decodeStream(streamIn); //This gets the image
      } catch (FileNotFoundException e) {
          Log.e(sTag, "Could not load file: " + filename);
      } catch (OutOfMemoryError err) {
        Log.e(sTag, "Could not create image: " + err.getMessage());
      } finally {
        if (streamIn != null) {
          try {
            streamIn.close();
          } catch (IOException e) {
            // Ignore error closing the input stream
          }
        }
      }
    }
    return bitmap;
  }


  /*
   * Delete the local cache
   */
  public void clearLocalCache() {
    File file = new File(cacheFilePath);
    if (file != null && file.exists() && file.isDirectory()) {
      String[] children = file.list();
      //delete all the files
      for (String sFile : children) {
        File tmpFile = new File(file, sFile); 
        tmpFile.delete();
      }
      //then delete the directory itself
      file.delete();
    }
  }
  
  /*
   * Iterate through the local cache, deleting all files that have expired
   */
  public void clearExpiredLocalCache() {
    File file = new File(cacheFilePath);
    if (file != null && file.exists() && file.isDirectory()) {
      String[] children = file.list();
      //delete the expired files
      for (String sFile : children) {
        File tmpFile = new File(file, sFile);
          
        Date now = new Date();
        Long now_ms = now.getTime();
        if((tmpFile.lastModified() + EXPIRY_MILLISECONDS) < now_ms){
          tmpFile.delete();
        }
      }
    }
  }

  /**
   * Returns a File pointer to the passed filename
   */
  private File getFile(String filename) {
    File f = new File(cacheFilePath);
    f.mkdirs();
    
    String sFileName = getFileName(filename);
    File file = new File(f, sFileName);
    
    return file;
  }
  
  private static String getFileName(String filename) {
    String namePart = String.valueOf(Math.abs(filename.hashCode()));
    StringBuilder builder = new StringBuilder();
    builder.append(namePart);
    return builder.toString();
  }
}
