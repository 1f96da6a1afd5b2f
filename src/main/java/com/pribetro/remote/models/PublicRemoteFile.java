/*
 * Serializable search result built from an Sdk4File. fromFiles drops files that checkBadFile
 * rejects, reports each one through an analytics event and keeps the others in their original
 * order. writeObject and readObject define the stream layout field by field.
 */
package com.pribetro.remote.models;

import android.content.Context;
import android.text.TextUtils;

import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PublicRemoteFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Objects made with the constructor start with empty strings; fromFile overwrites them with
     * the file's values.
     */
    private String sourceId = "";
    private String mName = "";
    private String mUrl = "";
    private String mProfileUrl = "";
    private String mUser = "";
    private String mSize = "";

    public Object download;

    public PublicRemoteFile() {
        super();
    }

    /**
     * Gets name.
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets url.
     * @return the url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Gets user.
     * @return the user
     */
    public String getUser() {
        return mUser;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * The write order must match readObject exactly. sourceId is written last with writeUTF, which
     * throws on null, so it must be set before serializing.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.mName);
        out.writeObject(this.mUrl);
        out.writeObject(this.mProfileUrl);
        out.writeObject(this.mUser);
        out.writeObject(this.mSize);
        out.writeObject(this.download);
        out.writeUTF(this.sourceId);
    }

    /**
     * Reads fields in the same order writeObject wrote them; reordering either method breaks
     * existing streams.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.mName = (String) in.readObject();
        this.mUrl = (String) in.readObject();
        this.mProfileUrl = (String) in.readObject();
        this.mUser = (String) in.readObject();
        this.mSize = (String) in.readObject();
        this.download = in.readObject();
        this.sourceId = in.readUTF();
    }

    public static PublicRemoteFile fromFile(Sdk4File file) {
        PublicRemoteFile result = new PublicRemoteFile();
        result.sourceId = file.getId();
        result.mName = file.getName();
        result.mUrl = file.getDownloadPage();
        // Both the URL and the profile URL take the download page.
        result.mProfileUrl = file.getDownloadPage();
        result.mSize = String.valueOf(file.getSize());
        return result;
    }

    /**
     * Example: 5 files, 2 with an empty download page, give 2 analytics events and an array of 3.
     * The array length always equals files.length minus countBadFiles(files).
     */
    public static PublicRemoteFile[] fromFiles(Context context, Sdk4File[] files) {
        ArrayList<PublicRemoteFile> list = new ArrayList<>();
        for (Sdk4File file : files) {
            if (checkBadFile(file)) {
                GoogleAnalyticsUtils.eventAction("Empty URL - Search", file.getId());
            } else {
                list.add(fromFile(file));
            }
        }
        PublicRemoteFile[] result = new PublicRemoteFile[list.size()];
        list.toArray(result);
        return result;
    }

    public static boolean checkBadFile(Sdk4File file) {
        // Null and empty download pages both count as bad.
        return TextUtils.isEmpty(file.getDownloadPage());
    }

    public static int countBadFiles(Sdk4File[] files) {
        int badCount = 0;
        for (Sdk4File file : files) {
            if (checkBadFile(file)) {
                badCount++;
            }
        }
        return badCount;
    }

    private static final String[] SYMBOLS = new String[] { "b", "Kb", "Mb", "Gb" };
}
