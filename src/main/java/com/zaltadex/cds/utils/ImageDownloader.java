package com.zaltadex.cds.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.activities.AbstractMusicDetailImageSettingCompleteListener;
import com.zaltadex.cds.catalog.CatalogHttpClient;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.params.BasicHttpParams;
import com.onmobile.apache.http.params.HttpConnectionParams;
import com.onmobile.apache.http.params.HttpParams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds an image to an ImageView from one of four sources, checked in this order: a hard LRU
 * memory cache of 10 bitmaps, a soft-reference cache, a file cache, and the network. URLs starting
 * with "content" are decoded through the ContentResolver instead, and they bypass all caches.
 */
public class ImageDownloader {

   private static final String sTag = LogHelper.getLogTag(ImageDownloader.class);

   /** Size of the hard cache */
   private static final int HARD_CACHE_CAPACITY = 10;

   /** Main cache, contains hard references to the images */
   private static final HashMap<String, Bitmap> sHardBitmapCache =
         new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
      /**
       * {@inheritDoc}
       */
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
         // Entering the soft cache
         boolean ret = false;
         // The map is access-ordered, so the eldest entry is the least recently used one. When an
         // 11th entry arrives, that entry moves to the soft cache, and returning true drops it
         // from this map.
         if (size() > HARD_CACHE_CAPACITY) {
            // Entries push-out of hard reference cache are transferred to
            // soft reference cache
            sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            ret = true;
         }
         return ret;
      }
   };

   /** Soft cache for bitmaps kicked out of hard cache */
   private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
         new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

   /** Bitmap cache lasting period, 24h */
   private static final int DELAY_BEFORE_PURGE = 24 * 60 * 60 * 1000;

   /** Handler used to remove the bitmap cache */
   private final Handler purgeHandler = new Handler();

   /** Purge runnable used to erase the cache informations */
   private final Runnable purger = new Runnable() {

      /**
       * {@inheritDoc}
       */
      @Override
      public void run() {
         // Clears only the two static memory caches, which all instances share. The file caches
         // keep their entries.
         clearCache();
      }
   };

   /**
    * Caching type to write cache file in transitionary cache or permanent cache
    *
    * TRANSITIONARY is default type.
    *
    */
   public enum CachingType {
      TRANSITIONARY, PERMANENT;
   }

   /**
    * Default image if download failed
    */
   public Drawable defaultImage = null;
   private ContentResolver cr = null;
   private final BitmapFileCache bitmapFileCache;
   private final BitmapFileCache permBitmapFileCache;

   /**
    * This field and defaultImage are overwritten by every download call. A task that finishes
    * later therefore uses the defaultImage from the latest call, while it keeps the listener of
    * the call that started it.
    */
   private ImageSettingCompleteListener imageSettingCompleteListener;

   /**
    * Constructor
    *
    * @param cr
    *           ContentResolver, to be able to load local images
    */
   public ImageDownloader(ContentResolver cr) {
      bitmapFileCache = BitmapFileCache.getInstance();
      permBitmapFileCache = PermanentBitMapFileCache.getInstance();
      this.cr = cr;
   }

   public void download(String url, ImageView imageView) {
      download(url, imageView, null, CachingType.TRANSITIONARY);
   }

   public void download(String url, ImageView imageView, CachingType cachingType) {
      download(url, imageView, null, cachingType);
   }

   public void download(String url, ImageView imageView, Drawable defaultImage, CachingType cachingType) {
      download(url, imageView, defaultImage, null, null, cachingType, null);
   }

   public void download(String url, ImageView imageView, Drawable defaultImage) {
      download(url, imageView, defaultImage, null, null, CachingType.TRANSITIONARY, null);
   }

   public void download(String url, ImageView imageView, Drawable defaultImage, Integer width, Integer height) {
      download(url, imageView, defaultImage, width, height, CachingType.TRANSITIONARY, null);
   }

   public void download(String url, ImageView imageView, Drawable defaultImage, Integer width, Integer height, CachingType cachingType, ImageSettingCompleteListener imageSettingCompleteListener) {

      this.imageSettingCompleteListener = imageSettingCompleteListener;

      if (imageView == null) {
         return;
      }

      // A null or empty url shows the given default, which may be null and so clear the view. It
      // leaves the caches, the purge timer and the defaultImage field unchanged.
      if ((url == null) || (url.length() <= 0)) {
         if (imageView != null) {
            imageView.setImageDrawable(defaultImage);
         }
         return;
      }

      // Each request with a non-empty url postpones this instance's 24h purge. Other instances
      // keep their own timers.
      resetPurgeTimer();

      this.defaultImage = defaultImage;

      Bitmap bitmap = null;

      // Setting the decoded bitmap below replaces any DownloadedDrawable on the view, so an older
      // task for this view will no longer bind its result.
      if (url.startsWith("content")) {
         bitmap = decodeFromContentUri(url, imageView);
         if (bitmap == null) {
            imageView.setImageDrawable(defaultImage);
            return;
         }
      } else {
         bitmap = getBitmapFromCache(url);

         if (bitmap == null) {
            Log.d(sTag, "Image URL not in cache: " + url);
            forceDownload(url, imageView, width, height, cachingType);
            return;
         }

         Log.d(sTag, "Image URL in cache: " + url);

         // Stops a task still loading a different url for this view, so its network work ends.
         cancelPotentialDownload(url, imageView);
      }


      // Scaling happens only when both sizes are given. It creates a new bitmap on every call,
      // while the caches keep the unscaled one.
      if ((width != null) && (height != null)) {
         imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, false));
         notifyImageSettingCompleteListener();
      } else {
         imageView.setImageBitmap(bitmap);
         notifyImageSettingCompleteListener();
      }

   }

   private void notifyImageSettingCompleteListener() {
      if (imageSettingCompleteListener != null) {
         imageSettingCompleteListener.imageSettingComplete();
      }
   }

   /**
    * Opens the stream twice, because the bounds-only pass consumes it. The sample size doubles
    * while either halved side is still at least the target. Example: a 1600x1200 image with a
    * target of 100 halves four times to 100x75, so inSampleSize is 16. Any exception returns null.
    */
   private Bitmap decodeFromContentUri(String url, ImageView imageView) {
      Bitmap bitmap = null;
      InputStream in = null;
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         in = new BufferedInputStream(this.cr.openInputStream(Uri.parse(url)), 8192);
         BitmapFactory.decodeStream(in, null, options);
         in.close();

         int scale = 1;
         // An unmeasured view reports 0, so the target has a floor of 50.
         int targetSize = Math.min(imageView.getMeasuredHeight(), imageView.getMeasuredWidth());
         if (targetSize < 50) {
            targetSize = 50;
         }

         int widthTmp = options.outWidth, heightTmp = options.outHeight;
         while ((widthTmp / 2 >= targetSize) || (heightTmp / 2 >= targetSize)) {
            widthTmp /= 2;
            heightTmp /= 2;
            scale *= 2;
         }

         BitmapFactory.Options options2 = new BitmapFactory.Options();
         options2.inSampleSize = scale;
         in = new BufferedInputStream(this.cr.openInputStream(Uri.parse(url)), 8192);
         bitmap = BitmapFactory.decodeStream(in, null, options2);
      } catch (Exception e) {
         Log.e(sTag, "Could not load image from " + url + ": " + e.getMessage());
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
               //Do nothing
            }
         }
      }
      return bitmap;
   }

   /**
    * Download the specified image from the Internet and binds it to the
    * provided ImageView. The binding is immediate if the image is found in the
    * cache and will be done asynchronously otherwise. Re-bind the provided
    * {@link Drawable} as soon as the file is downloaded if still same
    * {@link ImageView}.
    *
    * @param url
    *           The URL of the image to download
    * @param imageView
    *           The ImageView to bind the downloaded image to
    */
   private void forceDownload(String url, ImageView imageView, Integer width, Integer height, CachingType cachingType) {
      if (url == null) {
         imageView.setImageDrawable(null);
         return;
      }

      // First, check there is no downloading process for specified url, and
      // current imageView related to
      if (cancelPotentialDownload(url, imageView)) {
         // Any type other than TRANSITIONARY, including null, selects the permanent cache.
         final BitmapFileCache cache;
         if (cachingType == CachingType.TRANSITIONARY) {
            cache = bitmapFileCache;
         } else {
            cache = permBitmapFileCache;
         }

         BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, width, height, cache);
         // The placeholder ties the view to its task, so later calls can find that task and cancel
         // it.
         DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
         if (imageView != null)
            imageView.setImageDrawable(downloadedDrawable);
         // Runs only when no task is loading this same url for the view. Otherwise the running
         // task binds the result.
         task.execute(url);
      }
   }

   /**
    * Clears the image cache used internally to improve performance.
    *
    */
   public void clearCache() {
      sHardBitmapCache.clear();
      sSoftBitmapCache.clear();
   }

   /**
    * Allow a new delay before the automatic cache clear is done.
    *
    */
   private void resetPurgeTimer() {
      // Removing the callback first keeps at most one purge pending per instance.
      purgeHandler.removeCallbacks(purger);
      purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
   }

   /**
    * Cancels a running download of another url bound to the imageView.
    *
    * @return false if the same url is already being downloaded for it
    */
   private static boolean cancelPotentialDownload(String url, ImageView imageView) {
      // The task's requested url is set only once doInBackground runs. A task that has not
      // started, or whose url differs, is cancelled and true is returned.
      boolean ret = true;
      BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

      if (bitmapDownloaderTask != null) {
         String bitmapUrl = bitmapDownloaderTask.requestUrl;
         if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
            bitmapDownloaderTask.cancel(true);
         } else {
            // The same URL is already being downloaded.
            ret = false;
         }
      }

      return ret;
   }

   /**
    * Helper function
    *
    * @param imageView
    * @return Retrieve the currently active download task (if any) associated
    *         with this imageView. null if there is no such task.
    */
   private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
      if (imageView != null) {
         Drawable drawable = imageView.getDrawable();
         if (drawable instanceof DownloadedDrawable) {
            DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
            return downloadedDrawable.getBitmapDownloaderTask();
         }
      }
      return null;
   }

   /**
    * Helper function for getting an image from caching
    *
    * @param url
    * @return image, or null
    */
   private Bitmap getBitmapFromCache(String url) {
      // First try the hard reference cache
      synchronized (sHardBitmapCache) {
         final Bitmap bitmap = sHardBitmapCache.get(url);
         if (bitmap != null) {
            // Bitmap found in hard cache
            // Move element to first position, so that it is
            // removed last
            sHardBitmapCache.remove(url);
            sHardBitmapCache.put(url, bitmap);
            return bitmap;
         }
      }

      // Then try the soft reference cache
      SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
      // A cleared soft reference is removed on lookup, so the next miss does not check it again.
      if (bitmapReference != null) {
         final Bitmap bitmap = bitmapReference.get();
         if (bitmap != null) {
            // Bitmap found in soft cache
            return bitmap;
         } else {
            // Soft reference has been Garbage
            // Collected
            sSoftBitmapCache.remove(url);
         }
      }

      return null;
   }

   /**
    * Helper for downloading an image and caching it.
    */
   class BitmapDownloaderTask extends UnboundedAsyncTask<String, Void, Bitmap> {

      /**
       * Used only by copy.
       */
      private static final int IO_BUFFER_SIZE = 4096;

      private String url;
      private String requestUrl;
      private final ImageSettingCompleteListener mListener = imageSettingCompleteListener;
      private final WeakReference<ImageView> imageViewReference;
      private final BitmapFileCache mCache;
      private final Integer mWidth;
      private final Integer mHeight;
      /**
       * Starts true so that an early return for a malformed URL skips the file-cache write in
       * onPostExecute.
       */
      private boolean inFileCache = true;

      public BitmapDownloaderTask(ImageView imageView, Integer width, Integer height, BitmapFileCache cache) {

         if (imageView != null) {
            imageViewReference = new WeakReference<ImageView>(imageView);
         } else {
            imageViewReference = null;
         }

         mWidth = width;
         mHeight = height;
         mCache = cache;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected Bitmap doInBackground(String... params) {
         url = params[0];
         requestUrl = params[0];
         Bitmap result = null;
         HttpClient client = null;

         //Url size correction
         if (!(url.matches("^.*_\\d{2,3}x\\d{2,3}.*\\.jpg$")) && !(url.contains("pic")) && !(url.contains("width="))) {
            // Applies to URLs without a 2–3 digit WxH suffix before ".jpg" that contain neither
            // "pic" nor "width=". Every ".jpg" in them is replaced. Example: ".../a.jpg" becomes
            // ".../a_120x120.jpg". The rewritten url is used from here on.
            url = url.replace(".jpg", "_120x120.jpg");
         }

         Log.d("URL", "Url :" + url);
         try{
            // Only checks the syntax. The URL object is discarded.
            new URL(url);
         }catch(MalformedURLException e){
            Log.e(sTag, "Invalid url: " + url);
            return null;
         }
         // The file-cache key is the text after the last "/", including any query. URLs sharing
         // that tail share one entry.
         result = mCache.loadImageFromCache(url.substring(url.lastIndexOf("/") + 1));

         if (result != null) {

            Log.d(sTag, "Image URL in file cache: " + url);

         } else {
            // onPostExecute then writes to the file cache, passing null if the download fails or
            // the task is cancelled.
            inFileCache = false;

            Log.d(sTag, "Image URL not in file cache: " + url);
            Log.i(sTag, "result:" + result);

            HttpParams httpParameters = new BasicHttpParams();
            // Connect timeout is 5 s and read timeout is 10 s.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            client = new CatalogHttpClient(httpParameters);
            BufferedInputStream responseBuffer = null;

            try{
               Log.d(sTag, "Download image from URL: " + url);
               final HttpGet getRequest = new HttpGet(url);
               HttpResponse response = client.execute(getRequest);

               final int statusCode = response.getStatusLine().getStatusCode();
               // A non-200 status is only logged. The body is still decoded, and a body that is
               // not an image decodes to null.
               if (statusCode != 200) {
                  Log.e(sTag, "Download error with code: " + statusCode);
               }

               final HttpEntity entity = response.getEntity();
               responseBuffer = new BufferedInputStream(entity.getContent(), 8192);
               BitmapFactory.Options options = new BitmapFactory.Options();
               options.inSampleSize = 1;
               result = BitmapFactory.decodeStream(responseBuffer, null, options);
               Log.i(sTag, "Before calling SaveImageToCache");
            }catch (IllegalArgumentException e) {
               //Thrown when the URL is wrong.
               Log.e(sTag, "Invalid url " + url + ": " + e.getMessage());
            }catch (ClientProtocolException e) {
               Log.e(sTag, "Invalid protocol " + url + ": " + e.getMessage());
            }catch (IOException e) {
               //Connecting problems.
               Log.e(sTag, "Opening IOException: " + e.getMessage());
            }catch (OutOfMemoryError e) {
               Log.e(sTag, "Could not create image: " + e.getMessage());
            } finally {
               if (responseBuffer != null) {
                  try{
                     responseBuffer.close();
                  }catch(IOException e){
                     //Do nothing
                  }
               }
            }
            // A new client is built for each download, and its connections are released here.
            if (client != null) {
               client.getConnectionManager().shutdown();
            }
         }
         return result;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void onPostExecute(Bitmap bitmap) {
         // A cancelled result is treated like a failed download below.
         if (isCancelled()) {
            bitmap = null;
         }

         if (!inFileCache){

            Log.d(sTag, "Save image to file cache: " + url);

            mCache.saveImageToCache(url.substring(url.lastIndexOf("/") + 1), bitmap);
         }

         // The memory cache is keyed by the requested url.
         if (bitmap != null) {
            synchronized (sHardBitmapCache) {
               sHardBitmapCache.put(requestUrl, bitmap);

               Log.d(sTag, "Add image to memory cache: " + url);
            }
         }

         // If the view was collected, get returns null, getBitmapDownloaderTask returns null, and
         // nothing is bound.
         if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();
            BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
            // Change bitmap only if associated with this task
            if (this == bitmapDownloaderTask) {
               if (bitmap != null) {
                  if ((mWidth != null) && (mHeight != null)) {
                     imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false));
                     if (mListener != null) mListener.imageSettingComplete();
                  } else {
                     imageView.setImageBitmap(bitmap);
                     if (mListener != null) mListener.imageSettingComplete();
                  }
               } else {
                  // Uses the defaultImage of the latest download call.
                  imageView.setImageDrawable(defaultImage);
               }
            }
         }
      }

      /**
       * Helper to drive the protocol operations
       *
       * @throws IOException
       */
      public void copy(InputStream in, OutputStream out) throws IOException {

         // Copies until end of stream. It neither flushes nor closes either stream.
         final byte[] buffer = new byte[IO_BUFFER_SIZE];
         int count = in.read(buffer);

         while (count != -1) {
            out.write(buffer, 0, count);
            count = in.read(buffer);
         }
      }
   }

   /**
    * A fake Drawable that will be attached to the imageView while the download
    * is in progress.
    *
    * <p>
    * Contains a reference to the actual download task, so that a download task
    * can be stopped if a new binding is required, and makes sure that only the
    * last started download process can bind its result, independently of the
    * download finish order.
    * </p>
    */
   static class DownloadedDrawable extends ColorDrawable {

      /**
       * Held weakly so the placeholder does not keep a task alive. Once the task is collected, the
       * view counts as having no active download.
       */
      private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

      public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
         bitmapDownloaderTaskReference =
               new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
      }

      public BitmapDownloaderTask getBitmapDownloaderTask() {
         return bitmapDownloaderTaskReference.get();
      }
   }

   /**
    * Passes the listener as an ImageSettingCompleteListener with no size and transitionary
    * caching.
    */
   public void download(String url, ImageView imageView, Drawable defaultImage, AbstractMusicDetailImageSettingCompleteListener imageSettingCompleteListener) {
      download(url, imageView, defaultImage, null, null, CachingType.TRANSITIONARY, imageSettingCompleteListener);
   }
}
