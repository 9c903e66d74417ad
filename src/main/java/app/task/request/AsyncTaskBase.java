/*
 * Base for AsyncTask subclasses that report no progress. The TaskCallback is fixed at
 * construction, so a running task reads and replaces the last reported state through one shared
 * object.
 */
package app.task.request;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * 后台任务基类：持有任务回调
 */
public abstract class AsyncTaskBase<Params, Result> extends AsyncTask<Params, Void, Result> {

    /**
     * Keeps the last state a task reported, so a task can tell whether the state changed.
     */
    public interface TaskCallback {
        JSONObject getLastState();

        void setLastState(JSONObject state);
    }

    protected final TaskCallback callback;

    protected AsyncTaskBase(TaskCallback callback) {
        this.callback = callback;
    }
}
