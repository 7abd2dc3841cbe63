package com.fentadex.nutrifi.util;

/**
 * Called back by VolleyRequester with the request's path, the reply body (null on an error) and
 * the request code or HTTP status.
 */
public interface TaskListner {
    void onTaskFinished(String path, String response, int code);
}
