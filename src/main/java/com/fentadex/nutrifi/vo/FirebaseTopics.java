package com.fentadex.nutrifi.vo;

/**
 * A push topic the app may subscribe to; mandatory ones are subscribed at registration.
 */
public class FirebaseTopics {

    int id;
    String topicName;
    boolean mandatory;

    public int getId() {
        return id;
    }

    public String getTopicName() {
        return topicName;
    }

    public boolean isMandatory() {
        return mandatory;
    }
}
