package com.lanvilor.sdk.models;

/**
 * A share; its id is what SharesRequestBuilder's get and delete take.
 */
public class Sdk4Share extends Sdk4Object {
    private String id;

    public String getId() {
        return id;
    }
}
