/*
 * Turns a successful response string into an entity with Gson and hands it to the subclass, which
 * supplies the entity type as its generic argument.
 */
package app.net.callback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.util.log.LogHelper;

import java.lang.reflect.ParameterizedType;

public abstract class JsonResponseCallback<T> implements SuccessCallback {

    private String dateFormat;

    protected JsonResponseCallback() {
    }

    protected JsonResponseCallback(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * 当请求成功时
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String response) {
        T data = null;
        try {
            // T is read from the direct superclass's type argument, so the subclass must extend
            // this with a concrete type, e.g. an anonymous JsonResponseCallback<User>. Otherwise
            // the cast fails and is caught below.
            Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            if (!TextUtils.isEmpty(response)) {
                // create gson instance
                Gson gson = !TextUtils.isEmpty(dateFormat)
                        ? JsonUtils.createGsonBuilder().setDateFormat(dateFormat).create()
                        : JsonUtils.createGsonBuilder().create();
                // use gson to convert json-string to entity-instance
                data = gson.fromJson(response, entityClass);
            }
        } catch (Exception e) {
            LogHelper.debug("BaseSubscriptionSuccess onSuccess e = " + e.toString());
        }
        // Always reached. Data stays null for an empty response or when any exception was thrown
        // above.
        handleData(data);
    }

    protected abstract void handleData(T data);
}
