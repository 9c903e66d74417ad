/*
 * Adds the fixed inputs of a state report to AsyncTaskBase: the device ids, the state JSON and its
 * time. All three are set once and read by subclasses.
 */
package app.task.request;

import org.json.JSONObject;

import java.util.HashSet;

/**
 * 状态上报任务基类：目标设备号、状态和时间
 */
public abstract class BaseTask extends AsyncTaskBase<Object, String> {

    protected final HashSet<String> dids;
    protected final JSONObject json;
    protected final long time;

    public BaseTask(AsyncTaskBase.TaskCallback callback, HashSet<String> dids, JSONObject json, long time) {
        super(callback);
        this.dids = dids;
        this.json = json;
        this.time = time;
    }
}
