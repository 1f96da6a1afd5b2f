/*
 * Holds one file record decoded by Gson, with an optional Id3 block for audio. Only id and name
 * have setters; the other fields come from the JSON. equals and hashCode use the same nine fields
 * and leave id3 out, so two records that differ only in their tags compare equal and hash alike.
 */
package com.lanvilor.sdk.models;

import com.lanvilor.sdk.utils.Utils;

import java.util.Date;

/**
 * File model; Gson fills the fields, so the JSON keys are the field names.
 */
public class Sdk4File extends Sdk4Object {
    private String id;
    private String name;
    private String parentId;
    private long size;
    private String md5;
    private Date modified;
    /**
     * "normal", "incomplete", "trashed", "deleted" or "conflicted" (see Sdk4Folder.STATUSES).
     */
    private String status;
    private int downloads;
    private String downloadPage;
    /**
     * Null when the response has no id3 object, since Gson leaves absent fields at their defaults.
     */
    private Id3 id3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public Date getModified() {
        return modified;
    }

    public String getStatus() {
        return status;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public Id3 getId3() {
        return id3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() means an instance of a subclass never equals a plain Sdk4File.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Sdk4File f = (Sdk4File) o;
        // Missing JSON keys leave size and downloads at 0, so a record without them equals one
        // that sent 0.
        return Utils.isEquals(id, f.id)
                && Utils.isEquals(name, f.name)
                && Utils.isEquals(parentId, f.parentId)
                && Utils.isEquals(size, f.size)
                && Utils.isEquals(md5, f.md5)
                && Utils.isEquals(modified, f.modified)
                && Utils.isEquals(status, f.status)
                && Utils.isEquals(downloads, f.downloads)
                && Utils.isEquals(downloadPage, f.downloadPage);
    }

    @Override
    public int hashCode() {
        // Any field added to equals must be added here too, or equal files could hash differently.
        return Utils.hashCode(id, name, parentId, size, md5, modified, status, downloads, downloadPage);
    }

    /**
     * ID3 tags of an audio file.
     */
    public static class Id3 extends Sdk4Object {
        private String album;
        private String artist;
        private String genre;
        private String title;
        /**
         * Absent tags leave the int fields at 0 and preciseLength at 0.0.
         */
        private int bitrate;
        private int length;
        private int samplerate;
        private int track;
        private int year;
        private float preciseLength;

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public String getGenre() {
            return genre;
        }

        public String getTitle() {
            return title;
        }

        public int getBitrate() {
            return bitrate;
        }

        public int getLength() {
            return length;
        }

        public int getSamplerate() {
            return samplerate;
        }

        public int getTrack() {
            return track;
        }

        public int getYear() {
            return year;
        }

        public float getPreciseLength() {
            return preciseLength;
        }
    }
}
