package com.fentadex.nutrifi.vo;

/**
 * The backend's record of the patient's subscription to a topic.
 */
public class FirebaseSubscribedTopics {

    FirebaseTopics topic;
    int status;

    public FirebaseTopics getTopic() {
        return topic;
    }

    public int getStatus() {
        return status;
    }
}
