/*
 * Builds an app-scheme Uri from one path segment and optional query parameters, gathered through
 * chained setters on a fresh instance from create() and combined by build().
 */
package com.lanlerio.aqsh.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AppUriBuilder {
    private final Map<String, Object> params = new HashMap<>();
    private String path;

    public static AppUriBuilder create(){
        return new AppUriBuilder();
    }

    public AppUriBuilder setPath(String path){
        this.path = path;
        return this;
    }

    public AppUriBuilder addParam(String key, Object value){
        params.put(key, value);
        return this;
    }

    public Uri build(){
        Uri.Builder builder = new Uri.Builder()
                .scheme("com.lanlerio.aqsh")
                .appendPath(path);
        if (!params.isEmpty()){
            for (Map.Entry<String, Object> entry : params.entrySet()){
                // Each value becomes text through toString(), so a null value throws here;
                // parameter order follows HashMap iteration, not insertion order.
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }

        }
        return builder.build();
    }
}
