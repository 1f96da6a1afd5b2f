/*
 * Holds per-category notification counters, each split into seen, read and new tallies, and sums
 * them across the eight categories. Categories left null are skipped, so a partial payload counts
 * only what it contains.
 */
package com.lanvilor.sdk.models;

import com.google.gson.annotations.SerializedName;

public class Sdk4NotificationsStatus {
    public Status fileShared;                // notifications about file being shared
    public Status folderShared;              // notifications about folder being shared
    public Status comment;                   // notifications about comments
    public Status messageReceived;           // notifications about messages received
    public Status friendJoined;              // notifications about friend joining
    public Status backgroundFileCreated;     // background import complete notifications
    public Status accessRequested;           // notifications about grant access requests
    public Status backgroundImportFinished;  // notifications about finished background importing files

    public long getNotificationsCount() {
        return getNotificationsCount(true, true, true);
    }

    /**
     * Counts only the new tallies: for example, fileShared with 2 new and comment with 3 new give
     * 5, whatever their seen and read counts.
     */
    public long getNewNotificationsCount() {
        return getNotificationsCount(false, false, true);
    }

    private long getNotificationsCount(boolean seen, boolean read, boolean _new)
            throws IllegalArgumentException {
        // With every flag false nothing would be counted, so that call is rejected; both public
        // methods pass at least one true.
        if(!seen && !read && !_new) {
            throw new IllegalArgumentException("One of arguments should be true.");
        }

        long count = 0;
        Status[] statuses = {
                fileShared,
                folderShared,
                comment,
                backgroundFileCreated,
                messageReceived,
                accessRequested,
                friendJoined,
                backgroundImportFinished
        };

        for (Status status : statuses) {
            if(status != null) {
                if(seen) {
                    count += status.seen;
                }
                if(read) {
                    count += status.read;
                }
                if(_new) {
                    count += status._new;
                }
            }
        }

        return count;
    }

    public static class Status {
        public long seen;

        public long read;

        /**
         * The JSON key is "new", which is a Java keyword and cannot be a field name.
         */
        @SerializedName("new")
        public long _new;
    }
}
