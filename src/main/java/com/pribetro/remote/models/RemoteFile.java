package com.pribetro.remote.models;

import com.lanvilor.sdk.models.Sdk4File;
import com.lanvilor.sdk.models.Sdk4Folder;
import com.pribetro.client.IdConverter;

import java.io.Serializable;
import java.util.Date;

/**
 * A remote file or folder.
 *
 */
public class RemoteFile implements Serializable, Comparable<RemoteFile> {
    private static final long serialVersionUID = 1L;

    long mId;
    public RemoteFileInfo mInfo;
    public Mp3Info mp3Info;

    /**
     * Starts with an empty info so the name and size getters work before setInfo.
     */
    public RemoteFile() {
        mInfo = new RemoteFileInfo();
    }

    public long getId() {
        return mId;
    }

    /**
     * Used by fromFile() and fromFolder()
     */
    public void setId(long id) {
        this.mId = id;
    }

    public String getName() {
        return mInfo.name;
    }

    public long getSize() {
        return mInfo.size;
    }

    public boolean isDirectory() {
        return mInfo.directory;
    }

    public void setInfo(RemoteFileInfo info) {
        this.mInfo = info;
    }

    @Override
    public String toString() {
        return mInfo.name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone; names and info are not compared.
        if (!(o instanceof RemoteFile)) {
            return false;
        }
        RemoteFile another = ((RemoteFile) o);
        return this.mId == another.mId;
    }

    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public int compareTo(RemoteFile another) {

        int compare = 0;

        // Directories always sort before files. Within the same kind, a numeric name prefix wins,
        // and otherwise titles are compared.
        if (mInfo.directory == another.mInfo.directory) {
            String splitRegex = "[._\\- ]";

            try {
                // Parses the part before the first '.', '_', '-' or space. For example, "02 -
                // Intro" gives 2 and "10_Outro" gives 10, so 2 sorts before 10 where plain string
                // order would not. A non-numeric part throws and goes to the catch below.
                int thisN = Integer.valueOf(mInfo.name.split(splitRegex)[0]);
                int anotherN = Integer.valueOf(another.mInfo.name.split(splitRegex)[0]);

                // Both prefixes must be positive to compare numbers; a zero prefix such as "0_a"
                // counts as no number.
                if (thisN > 0 && anotherN > 0) {
                    compare = thisN - anotherN;
                } else if (thisN > 0 || anotherN > 0) {
                    // A numbered name sorts before one that is not, so the order stays transitive.
                    compare = thisN > 0 ? -1 : 1;
                } else {

                    final String title1;
                    // Prefers the ID3 title and otherwise uses the trimmed file name, lowercased
                    // for case-insensitive order.
                    if (mp3Info != null && mp3Info.getTitle() != null) {
                        title1 = mp3Info.getTitle().toLowerCase();
                    } else {
                        title1 = mInfo.name.trim().toLowerCase();
                    }

                    final String title2;
                    if (another.mp3Info != null && another.mp3Info.getTitle() != null) {
                        title2 = another.mp3Info.getTitle().toLowerCase();
                    } else {
                        title2 = another.mInfo.name.trim().toLowerCase();
                    }

                    compare = title1.compareTo(title2);
                }
            } catch (NumberFormatException e) {
                // One of the names may still be numbered, and it sorts first, as above.
                if (numberOf(mInfo.name) != numberOf(another.mInfo.name)) {
                    return numberOf(mInfo.name) > 0 ? -1 : 1;
                }
                // Same title rule as above, used when neither name has a numeric prefix.
                final String title1;
                if (mp3Info != null && mp3Info.getTitle() != null) {
                    title1 = mp3Info.getTitle().toLowerCase();
                } else {
                    title1 = mInfo.name.trim().toLowerCase();
                }

                final String title2;
                if (another.mp3Info != null && another.mp3Info.getTitle() != null) {
                    title2 = another.mp3Info.getTitle().toLowerCase();
                } else {
                    title2 = another.mInfo.name.trim().toLowerCase();
                }
                compare = title1.compareTo(title2);
            }
        } else {
            compare = mInfo.directory ? -1 : 1;
        }

        return compare;
    }

    /**
     * The positive number that a name starts with (before its first '.', '_', '-' or space), or 0.
     */
    private static int numberOf(String name) {
        try {
            return Math.max(Integer.valueOf(name.split("[._\\- ]")[0]), 0);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Creates a RemoteFile from the given file.
     *
     * @param sdk4File
     * @return extended RemoteFile object
     */
    public static RemoteFile fromFile(Sdk4File sdk4File) {
        RemoteFile rf = new RemoteFile();
        // Both id and parentId go through IdConverter from the string ids.
        rf.setId(IdConverter.fromSourceId(sdk4File.getId()));

        RemoteFileInfo info = new RemoteFileInfo();
        rf.setInfo(info);
        info.directory = false;
        info.date = sdk4File.getModified();
        info.name = sdk4File.getName();
        info.parentId = IdConverter.fromSourceId(sdk4File.getParentId());
        info.size = sdk4File.getSize();
        info.md5 = sdk4File.getMd5();
        info.downloadCount = sdk4File.getDownloads();
        info.downloadLink = sdk4File.getDownloadPage();

        return rf;
    }

    /**
     * Creates a directory RemoteFile from the given folder.
     *
     * @param folder
     * @return extended RemoteFile object
     */
    public static RemoteFile fromFolder(Sdk4Folder folder) {
        RemoteFile rf = new RemoteFile();
        rf.setId(IdConverter.fromSourceId(folder.getId()));
        RemoteFileInfo info = new RemoteFileInfo();
        rf.setInfo(info);
        // Folders keep size 0, an empty md5 and an empty download link.
        info.directory = true;
        info.date = folder.getModified();
        info.name = folder.getName();
        info.parentId = IdConverter.fromSourceId(folder.getParentId());
        return rf;
    }

    public static class RemoteFileInfo implements Serializable {
        private static final long serialVersionUID = 8515540626001713710L;

        public boolean directory;

        public String name = "";

        public Date date;

        public long parentId;

        public long size;

        public int downloadCount;

        public String downloadLink = "";

        public String md5 = "";

        public String smallImageLink = "";
    }
}
