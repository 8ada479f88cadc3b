package com.zaltadex.cds.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zaltadex.android.helpers.LogHelper;
import com.zaltadex.cds.LwmMusicStoreApp;
import com.zaltadex.cds.activities.AbstractActivity;
import com.zaltadex.player.PlayerServiceMediator;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * An abstract class from which all other Fragments extend.
 * This class provides common behavior and methods for getting the application
 * and attached activities.
 *
 *
 */
public abstract class AbstractFragment extends SherlockFragment {

    private static final String sTag = LogHelper.getLogTag(AbstractFragment.class);
    /**
     * getClass() runs per instance, so this tag names the concrete subclass, unlike sTag.
     */
    private final String sInstanceTag = LogHelper.getLogTag(getClass());
    private AbstractActivity mActivity;

    private final Set<AsyncTask<?,?,?>> mRunningTasks = new HashSet<AsyncTask<?,?,?>>();
    /**
     * There is one object per fragment, so every caller gets the same weak reference rather than a
     * new one.
     */
    private final WeakReference<AbstractFragment> mCanonicalWeakReference = new WeakReference<AbstractFragment>(this);
    protected Bundle mExtras;

    protected LwmMusicStoreApp mApplication;
    protected boolean mBound = false;


    public LwmMusicStoreApp getLwmApplication() {
        return mApplication;
    }


    public WeakReference<AbstractFragment> getCanonicalWeakReference() {
        return mCanonicalWeakReference;
    }


    public AbstractActivity getAbstractActivity() {
        return mActivity;
    }


    @Override
    public void onAttach(Activity activity) {
        // Fail fast, since getAbstractActivity() and getPlayerServiceMediator() depend on the host
        // being an AbstractActivity.
        if (!(activity instanceof AbstractActivity)) {
            throw new IllegalStateException(getClass().getSimpleName() + " must be attached to a AbstractActivity.");
        }
        mActivity = (AbstractActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(sTag, getClass().getSimpleName() + ".onCreate() called");

        // getActivity() is available here because onCreate runs after onAttach.
        mApplication = (LwmMusicStoreApp)getActivity().getApplication();

        if (savedInstanceState != null) {
            Log.d(sTag, sInstanceTag + ": savedInstanceState is not null");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Subclasses give either a layout id or a view from onCreateViewNoLayout(). A null view
        // skips setUpViews().
        if (getLayout() != null)
            view = inflater.inflate(getLayout(), container, false);
        else
            view = onCreateViewNoLayout(inflater, container, savedInstanceState);

        if(view != null) {
            setUpViews(view);
        }

        return view;
    }


    protected View onCreateViewNoLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }


    protected void setUpViews(View rootView) {
    }


    protected Integer getLayout() {
        return null;
    }


    /**
     * Cancels any running tasks when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(sTag, sInstanceTag + ":  onStop being called");
        // Tasks are cancelled on every stop, not only on destroy, so work must be started again
        // when the fragment returns.
        stopRunningTask();
    }


    /**
     * Return Mediator instance from AbstractActivity.
     */
    public PlayerServiceMediator getPlayerServiceMediator() {
        // Needs the fragment attached, because mActivity is null until onAttach.
        return getAbstractActivity().getPlayerServiceMediator();
    }


    /**
     * Adds a Task to the list of running tasks.
     * Running tasks are canceled when the fragment stops.
     * @return true if the task was added to the running tasks list
     * 		   otherwise false (task already exists or was null)
     */
    public boolean addRunningTask(AsyncTask<?, ?, ?> newRunningTask) {
        boolean isNotAlreadyRunning = false;
        // Null tasks and tasks already in the set are rejected. All access to the set is
        // synchronized on it, so adds, removes and scans never interleave.
        if(newRunningTask != null) {
            synchronized (mRunningTasks) {
                isNotAlreadyRunning = mRunningTasks.add(newRunningTask);
            }
        }
        return isNotAlreadyRunning;
    }


    /**
     * Add the task to the Running Tasks and run it if it's added
     *
     * @return	whether the given task was added to the running tasks.
     */
    public boolean runTask(AsyncTask<Void, ?, ?> task) {
        boolean isNotAlreadyRunning = addRunningTask(task);
        // Only a newly added task is executed, so passing the same task twice runs it once.
        // Executing an AsyncTask a second time would throw.
        if(isNotAlreadyRunning){
            task.execute(new Void[0]);
        }

        return isNotAlreadyRunning;
    }


    /**
     * Remove the task from the Running Tasks.
     * @param runningTask	the task to be removed
     * @return				true if the given task was removed from the running tasks, otherwise false
     */
    public boolean removeRunningTask(AsyncTask<?, ?, ?> runningTask) {
        synchronized (mRunningTasks) {
            // Finished tasks not removed here are pruned later by isTaskRunningOrPending() or
            // stopRunningTask().
            return mRunningTasks.remove(runningTask);
        }
    }


    /**
     * Returns true if an instance of the given AsyncTask is running or yet to start executing on the thread pool queue.
     */
    public boolean isTaskRunningOrPending(Class<AsyncTask<?,?,?>> taskType) {
        // FINISHED tasks are pruned while scanning, but only those visited before a match. A
        // cancelled task counts until its status reaches FINISHED.
        synchronized(mRunningTasks) {
            Iterator<AsyncTask<?, ?, ?>> runningTasksIter = mRunningTasks.iterator();
            while(runningTasksIter.hasNext()) {
                AsyncTask<?, ?, ?> task = runningTasksIter.next();
                if(task.getStatus() == AsyncTask.Status.FINISHED) {
                    runningTasksIter.remove();
                    continue;
                }

                if(taskType.isInstance(task)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Cancel all running tasks.
     */
    private void stopRunningTask() {
        synchronized(mRunningTasks) {
            Iterator<AsyncTask<?, ?, ?>> runningTasksIter = mRunningTasks.iterator();
            while(runningTasksIter.hasNext()) {
                AsyncTask<?, ?, ?> task = runningTasksIter.next();

                // Only RUNNING or PENDING tasks are cancelled, with interruption. Every entry is
                // removed, so the set is empty afterwards.
                if(task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
                    task.cancel(true);
                    runningTasksIter.remove();
                } else {
                    runningTasksIter.remove();
                }
            }
        }
    }


    /**
     * Returns the 2-character ISO 639-1 code of the locale language.
     */
    protected String getLanguage() {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        String language = conf.locale.getLanguage();
        // Falls back to the default locale when the configuration locale has no language.
        if("".equals(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }


    /**
     * Returns the URL with a size suffix taken from the view, or from the defaults while the view
     * is not laid out (size 0). For a 300x200 view, cover_120x120.jpg becomes cover_300x200.jpg
     * and cover.jpg becomes cover_300x200.jpg. A null or empty URL is returned unchanged.
     */
    public String getResizedImage(String url, ImageView imageView, int default_width, int default_height){
        String cover_url = url;
        String scaled = cover_url;
        String width = "";
        String height = "";
        String resolution = "";

        if (imageView.getWidth() > 0){
            width = Integer.toString(imageView.getWidth());
        } else {
            width = Integer.toString(default_width);
        }

        if (imageView.getHeight() > 0){
            height = Integer.toString(imageView.getHeight());
        } else {
            height = Integer.toString(default_height);
        }

        resolution = "_" + width + "x" + height;

        if (cover_url != null && cover_url.length() != 0){
            if (cover_url.matches("^.*_\\d{2,3}x\\d{2,3}.*\\.jpg$")) {
                // Every _NNxNN or _NNNxNNN token in the URL is replaced, not just the last one.
                scaled = cover_url.replaceAll("_\\d{2,3}x\\d{2,3}", resolution);
            } else {
                scaled = cover_url.replaceAll("^(.*).jpg$", "$1"+resolution+".jpg");
            }
        }

        return scaled;
    }
}
