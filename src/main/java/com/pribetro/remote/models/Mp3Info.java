/*
 * Serializable copy of a remote file's ID3 tag data, filled by fromId3 from an Sdk4File. The
 * fields are private and have no setters, so fromId3 or deserialization are the only ways to set
 * them. toString returns the title, which can be null.
 */
package com.pribetro.remote.models;

import com.lanvilor.sdk.models.Sdk4File;
import com.pribetro.client.IdConverter;

import java.io.Serializable;

public class Mp3Info implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -5332291405289251280L;

	private String album;
	private String artist;
	private int bitrate;
	private long fileId;
	private String genre;
	private int length;
	private float preciseLength;
	private int sampleRate;
	private String title;
	private int track;
	private int year;

	private boolean empty = true;

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public int getBitrate() {
		return bitrate;
	}

	public long getFileId() {
		return fileId;
	}

	public String getGenre() {
		return genre;
	}

	public int getLength() {
		return length;
	}

	public float getPreciseLength() {
		return preciseLength;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public String getTitle() {
		return title;
	}

	public int getTrack() {
		return track;
	}

	public int getYear() {
		return year;
	}

	@Override
	public String toString() {
		return title;
	}

	/**
	 * Returns null when the file has no ID3 data, so callers must check the result before using
	 * it.
	 */
	public static Mp3Info fromId3(Sdk4File file) {
		Mp3Info result = null;
		Sdk4File.Id3 value = file.getId3();
		if (value != null ) {
			result = new Mp3Info();
			result.album = value.getAlbum();
			result.artist = value.getArtist();
			result.bitrate = value.getBitrate();
			// The id comes from the file, converted by IdConverter, and not from the tag.
			result.fileId = IdConverter.fromSourceId(file.getId());
			result.genre = value.getGenre();
			result.length = value.getLength();
			result.preciseLength = value.getPreciseLength();
			result.sampleRate = value.getSamplerate();
			result.title = value.getTitle();
			result.track = value.getTrack();
			result.year = value.getYear();
		}
		return result;
	}
}
