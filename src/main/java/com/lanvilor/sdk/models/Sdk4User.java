/*
 * Model of the account owner: email, first and last name, description, plan and root folder id,
 * exposed read-only through getters and filled from JSON.
 */
package com.lanvilor.sdk.models;

/**
 * Account owner; plan "FREE" or "Free Trial" means a non-premium account.
 */
public class Sdk4User extends Sdk4Object {
    private String email;
    private String firstName;
    private String lastName;
    private String description;
    private String plan;
    /**
     * Id of the account's root folder.
     */
    private String rootFolderId;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDescription() {
        return description;
    }

    public String getPlan() {
        return plan;
    }

    public String getRootFolderId() {
        return rootFolderId;
    }
}
