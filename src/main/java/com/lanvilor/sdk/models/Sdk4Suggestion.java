/*
 * Model carrying a single suggestion string, read through getSuggestion.
 */
package com.lanvilor.sdk.models;

public class Sdk4Suggestion extends Sdk4Object {
    private String suggestion;

    public String getSuggestion() {
        return suggestion;
    }
}
