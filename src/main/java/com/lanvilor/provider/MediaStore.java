package com.lanvilor.provider;

import android.net.Uri;

/**
 * Contract of the app's own media store (authority com.lanvilor.provider.media), served by
 * MediaProvider: the cloud music folder kept as local playlists of tracks.
 */
public final class MediaStore {

    public static final String AUTHORITY = "com.lanvilor.provider.media";

    public static final class Audio {

        /**
         * Tracks, table audio_meta.
         */
        public static final class Media {
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/audio/media");

            /**
             * The playlists that hold the given track (columns _id, name).
             */
            public static Uri getContentUri(long audioId) {
                return CONTENT_URI.buildUpon().appendPath(String.valueOf(audioId)).appendPath("playlists").build();
            }
        }

        /**
         * Playlists, table audio_playlists.
         */
        public static final class Playlists {
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/audio/playlists");

            /**
             * The tracks of one playlist, table audio_playlists_map joined with audio_meta.
             */
            public static final class Members {
                public static Uri getContentUri(long playlistId) {
                    return Playlists.CONTENT_URI.buildUpon().appendPath(String.valueOf(playlistId)).appendPath("members").build();
                }
            }
        }
    }
}
