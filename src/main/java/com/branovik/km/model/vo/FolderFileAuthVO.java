/*
 * Carries every grant on one folder or file as plain strings, with one field per user-group type
 * plus the catch-all field. It holds no logic, so nothing here splits the comma lists or checks
 * them. Whether the grants pass down to child folders and files depends only on parentId being
 * non-empty, which callers must test themselves.
 */
package com.branovik.km.model.vo;

/**
 * 一个文件夹或文件的全部授权，按用户组类型汇总：user/org/role/pos 为逗号分隔的 id，
 * all 非空表示授权给所有人；parentId 非空表示它是文件夹（授权要下传给其下的文件夹和文件）。
 */
public class FolderFileAuthVO {

    private String folderFileId;

    private String parentId;

    private String user;

    private String org;

    private String role;

    private String pos;

    private String all;

    public String getFolderFileId() {
        return folderFileId;
    }

    public void setFolderFileId(String folderFileId) {
        this.folderFileId = folderFileId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }
}
