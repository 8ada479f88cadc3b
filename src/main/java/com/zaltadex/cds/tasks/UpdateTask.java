/*
 * Downloads an APK from a URL on a background thread, saves it under the update directory and then
 * asks the system to open it for installation. doInBackground makes up to three GET attempts,
 * streams the body to disk and publishes progress. The responder hears of the start, the progress
 * and the outcome on the main thread through the AsyncTask callbacks. cancelTask only sets a flag
 * that the copy loop and the retry loop poll, so onPostExecute still runs and reports the cancel.
 */
package com.zaltadex.cds.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.catalog.CatalogHttpClient;
import com.zaltadex.cds.helpers.Constants;
import com.onmobile.apache.http.Header;
import com.onmobile.apache.http.HttpEntity;
import com.onmobile.apache.http.HttpResponse;
import com.onmobile.apache.http.client.ClientProtocolException;
import com.onmobile.apache.http.client.HttpClient;
import com.onmobile.apache.http.client.methods.HttpGet;
import com.onmobile.apache.http.params.BasicHttpParams;
import com.onmobile.apache.http.params.HttpConnectionParams;
import com.onmobile.apache.http.params.HttpParams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class UpdateTask extends AsyncTask<Void, Long, Long> {

  private static String sTag = LogHelper.getLogTag(UpdateTask.class);

  private UpdateTaskResponder mResponder;
  private String mUrl;
  private Context mContext;
  private int BUFFER_SIZE = 16 * 1024;
  /**
   * Volatile because cancelTask runs on another thread while doInBackground reads the flag.
   */
  private volatile boolean mCanceled;
  private File mFile;

  public UpdateTask(UpdateTaskResponder taskResponder, String url,
      Context context) {
    mResponder = taskResponder;
    mUrl = url;
    mContext = context;
  }

  @Override
  protected Long doInBackground(Void... params) {
    HttpClient client = null;
    // Holds -1 while the current attempt has failed, otherwise the number of bytes written so far.
    long result = -1;
    int retry = 0;
    // create client
    HttpParams httpParameters = new BasicHttpParams();

    // Set the timeout in milliseconds until a connection is established.
    int timeoutConnection = 5000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

    // Set the default socket timeout (SO_TIMEOUT)
    // in milliseconds which is the timeout for waiting for data.
    int timeoutSocket = 10000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    client = new CatalogHttpClient(httpParameters);
    Log.d(sTag, ":" + mUrl);

    HttpGet request = new HttpGet(mUrl);
    // Ends after a successful attempt, after three failed attempts or once the task is canceled.
    while (result == -1 && retry < 3 && !mCanceled) {
      InputStream input = null;
      OutputStream output = null;
      HttpResponse response = null;
      try {
        result = 0;
        response = client.execute(request);
        int rc = response.getStatusLine().getStatusCode();
        // Any status other than 200 or 206 counts as a failed attempt.
        if ((rc == 200) || (rc == 206)) {
          HttpEntity responseEntity = response.getEntity();
          long size = responseEntity.getContentLength();
          Header type = responseEntity.getContentType();
          // make sure that updating the bar doesn't happen too quickly
          long oldResult = 0;

          if (type != null) {
            type.getValue();
          }
          try {
            File f = new File(Constants.UPDATE_PATH);
            f.mkdirs();
            // A fixed file name is used, and any earlier copy is deleted, so a partial file from a
            // failed attempt is replaced.
            mFile = new File(f, "lwmappupdate.apk");
            if (mFile.exists()) {
              mFile.delete();
            }

            input = new BufferedInputStream(responseEntity.getContent(), 8192);
            // result is still zero here, so the file is opened without appending.
            output = new BufferedOutputStream(new FileOutputStream(mFile, result != 0), 8192);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            do {
              if (mCanceled) {
                client.getConnectionManager().shutdown();
                Log.w(sTag, "Update cancelled");
                break;
              }
              read = input.read(buffer);
              if (read > 0) {
                output.write(buffer, 0, read);
                result += read;
                // Progress is published about once per hundredth of the body; for a length of
                // 1,000,000 that is after each 10,000 new bytes, and an unknown length of -1 gives
                // a threshold of 0, so it fires on every chunk.
                if ((result - oldResult) > (size / 100)) {
                  publishProgress(result, size);
                  oldResult = result;
                }
              }
            } while (read > 0);
            output.flush();
            output.close();
            output = null;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(mFile),
                "application/vnd.android.package-archive");
            // On cancel the partial file is kept but the installer is not launched.
            if (!mCanceled) {
              mContext.startActivity(intent);
            }
          } catch (IOException e) {
            result = -1;
            Log.e(sTag, "Download error: " + e.getMessage());
          } finally {
            if (output != null) {
              try {
                output.flush();
                output.close();
              } catch (IOException e) {}
            }
            if (input != null) {
              try {
                input.close();
              } catch (IOException e) {}
            }
          }
        } else {
          Log.e(sTag, "Download error with code: " + rc);
          result = -1;
        }
      } catch (ClientProtocolException e) {
        result = -1;
        Log.e(sTag, "Download error: " + e.getMessage());
      } catch (IOException e) {
        result = -1;
        Log.e(sTag, "Download error: " + e.getMessage());
      }

      // A failed attempt drops idle connections and waits 500 ms before the next try.
      if (result == -1) {
        if (client != null) {
          client.getConnectionManager().closeIdleConnections(100,
              TimeUnit.MILLISECONDS);
        }
        // sleep for 500 ms, then retry
        try {
          Thread.sleep(500);
        } catch (InterruptedException ignore) {}
        retry++;
      }
    }
    if (client != null) {
      client.getConnectionManager().shutdown();
    }
    // Returns -1 when every attempt failed, otherwise the byte count of the last attempt.
    return new Long(result);
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    // AsyncTask calls this only after its own cancel; cancelTask alone leads to onPostExecute
    // instead.
    mResponder.updateCanceled();
    Log.i(sTag, "STARTED");
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    mResponder.updateStarted();
  }

  @Override
  protected void onProgressUpdate(Long... values) {
    super.onProgressUpdate(values);

    // values[0] is the bytes received and values[1] the Content-Length, which may be negative when
    // the server sends no length.
    mResponder.updateInProgress(values[0], values[1]);
  }

  @Override
  protected void onPostExecute(Long result) {
    super.onPostExecute(result);

    // A download that failed all three attempts is reported the same way as a cancel.
    if (mCanceled || result == -1) {
      mResponder.updateCanceled();
    } else {
      mResponder.updateFinished();
    }
  }

  public void cancelTask() {
    mCanceled = true;
  }

  public interface UpdateTaskResponder {
    public void updateStarted();

    public void updateInProgress(long received, long total);

    public void updateFinished();

    public void updateCanceled();
  }

}
