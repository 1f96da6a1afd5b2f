/*
 * Mutable data holder for one folder's identity, parent location, ownership, sharing and state,
 * with value equality over all of its fields. Nested interfaces hold string constants named for
 * permissions, access and statuses. The string fields' setters do not check values against them,
 * so any string is stored as given.
 */
package com.lanvilor.sdk.models;

import com.lanvilor.sdk.utils.Utils;

import java.util.Date;

public class Sdk4Folder extends Sdk4Object {
    // base
    private String id;
    private String name;
    private String description;

    // parent
    private String parentId;
    private String path;

    /**
     * getModified hands out this same Date object, so changing it from outside changes what this
     * folder compares equal to.
     */
    private Date modified;
    private String access;
    /**
     * The two counts default to 0 and the booleans below to false when never set, and all of them
     * take part in equality.
     */
    private long numChildren;
    private long numFiles;
    private String ownerId;
    private String permissions;
    private boolean passwordProtected;
    private String folderLink;
    private String status;
    private boolean hasMembers;
    private String userPermissions;

    public String getId() {
        return id;
    }

    /**
     * The id is the first field compared in equals; a null id is stored as given rather than
     * rejected.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public long getNumChildren() {
        return numChildren;
    }

    public void setNumChildren(long numChildren) {
        this.numChildren = numChildren;
    }

    public long getNumFiles() {
        return numFiles;
    }

    public void setNumFiles(long numFiles) {
        this.numFiles = numFiles;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public String getFolderLink() {
        return folderLink;
    }

    public void setFolderLink(String folderLink) {
        this.folderLink = folderLink;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHasMembers() {
        return hasMembers;
    }

    public void setHasMembers(boolean hasMembers) {
        this.hasMembers = hasMembers;
    }

    public String getUserPermissions() {
        return userPermissions;
    }

    public void setUserPermissions(String userPermissions) {
        this.userPermissions = userPermissions;
    }

    /**
     * Two folders are equal only when they are the same class and all sixteen fields match, so a
     * subclass instance never equals a plain folder.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        return Utils.isEquals(id, ((Sdk4Folder) o).id)
                && Utils.isEquals(name, ((Sdk4Folder) o).name)
                && Utils.isEquals(description, ((Sdk4Folder) o).description)
                && Utils.isEquals(parentId, ((Sdk4Folder) o).parentId)
                && Utils.isEquals(path, ((Sdk4Folder) o).path)
                && Utils.isEquals(modified, ((Sdk4Folder) o).modified)
                && Utils.isEquals(access, ((Sdk4Folder) o).access)
                && Utils.isEquals(numChildren, ((Sdk4Folder) o).numChildren)
                && Utils.isEquals(numFiles, ((Sdk4Folder) o).numFiles)
                && Utils.isEquals(ownerId, ((Sdk4Folder) o).ownerId)
                && Utils.isEquals(permissions, ((Sdk4Folder) o).permissions)
                && Utils.isEquals(passwordProtected, ((Sdk4Folder) o).passwordProtected)
                && Utils.isEquals(folderLink, ((Sdk4Folder) o).folderLink)
                && Utils.isEquals(status, ((Sdk4Folder) o).status)
                && Utils.isEquals(hasMembers, ((Sdk4Folder) o).hasMembers)
                && Utils.isEquals(userPermissions, ((Sdk4Folder) o).userPermissions);
    }

    /**
     * Covers the same sixteen fields as equals, keeping the two in step; a field added to one
     * belongs in the other too.
     */
    @Override
    public int hashCode() {
        return Utils.hashCode(id, name, description, parentId, path,
                modified, access, numChildren, numFiles, ownerId,
                permissions, passwordProtected, folderLink, status,
                hasMembers, userPermissions);
    }

    // PERMISSIONS
    public interface PERMISSIONS {
        String OWNER = "owner";
        String READ = "read";
        String WRITE = "write";
    }

    // ACCESS
    public interface ACCESS {
        String PRIVATE = "private";
        String PUBLIC = "public";
    }

    // STATUSES
    public interface STATUSES {
        String CONFLICTED = "conflicted";
        String NORMAL = "normal";
        String TRASHED = "trashed";
        String DELETED = "deleted";
    }
}
