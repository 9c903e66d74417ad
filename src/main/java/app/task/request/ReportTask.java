/*
 * Publishes a device state JSON to registered targets whose id is in dids, but only when it
 * differs from the callback's last state. The comparison and the state update run in
 * doInBackground; the publishing happens in onPostExecute.
 */
package app.task.request;

import android.text.TextUtils;

import app.registry.DeviceRegistry;
import app.target.DeviceTarget;
import app.util.Checks;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * 状态变化时，向 id 匹配的目标发布结果
 */
public class ReportTask extends BaseTask {

    public ReportTask(AsyncTaskBase.TaskCallback callback, HashSet<String> dids, JSONObject json, long time) {
        super(callback, dids, json, time);
    }

    @Override
    protected String doInBackground(Object... objs){
        // 与上次状态相同则不发布
        if(Checks.jsonEquals(json, callback.getLastState())){
            return null;
        }
        // Recording the state before publishing means an identical follow-up report is suppressed.
        callback.setLastState(json);
        return json.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        if(!TextUtils.isEmpty(result)){
            reportToListeners(result);
        }

        super.onPostExecute(result);
    }

    private void reportToListeners(String result){
        DeviceRegistry registry = DeviceRegistry.getInstance();
        // With no registry instance nothing is published, though the last state has already been
        // updated.
        if(registry != null){
            for(DeviceTarget target : registry.getTargets()){
                if(dids.contains(target.getId())){
                    target.getPublisher().publish(result, time);
                }
            }
        }
    }

}
