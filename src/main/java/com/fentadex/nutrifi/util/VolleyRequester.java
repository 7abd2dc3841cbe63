package com.fentadex.nutrifi.util;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends a request to the app's backend on the shared queue and calls the listener back with the
 * request's path, the reply body (null on an error) and the request code (the HTTP status on an
 * error).
 */
public class VolleyRequester {

    private static final String BASE_URL = "https://www.service.example";

    private final TaskListner listener;

    public VolleyRequester(TaskListner listener) {
        this.listener = listener;
    }

    /** GET puts the params in the query, other methods send them as a form; app headers. */
    public void StringRequester(String path, int method, Map<String, String> params, int requestCode) {
        StringRequester(path, requestCode, params, AppUtil.addHeadersForApp(AppVolley.getContext(), null), method, false);
    }

    public void StringRequester(final String path, final int requestCode, final Map<String, String> params,
                                final Map<String, String> headers, int method, boolean shouldCache) {
        String url = BASE_URL + path;
        if (method == Request.Method.GET && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onTaskFinished(path, response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyRequester", path + " failed: " + error);
                listener.onTaskFinished(path, null,
                    error.networkResponse != null ? error.networkResponse.statusCode : requestCode);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers != null ? headers : super.getHeaders();
            }
        };
        request.setShouldCache(shouldCache);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppVolley.getRequestQueue().add(request);
    }
}
