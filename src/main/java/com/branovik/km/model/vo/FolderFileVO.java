/*
 * Holds one listing row that may be either a folder or a file, and also serves as a folder-tree
 * node through FolderTree. getId, getParentId and getPath expose id, parentFolderId and
 * folderPath, and getChildren and setChildren hold the nested nodes that a tree builder fills in.
 * The @Excel fields (name, type, tags, owner, size text and update time) are the columns easypoi
 * writes on export. The @ApiModelProperty annotations describe the model in Swagger. Apart from
 * this tree mapping the class only stores values.
 */
package com.branovik.km.model.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.afterturn.easypoi.excel.annotation.ExcelTarget;

import com.branovik.base.model.Tree;
import com.branovik.km.model.FolderTree;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹与文件合在一起的一行（文库列表、权限检查、打包下载都用它）。type 为 1 是文件夹，2 是文件；
 * 文件夹的 fileType 为 "folder"。作为树节点时父节点是 parentFolderId，路径是 folderPath（以 "." 分隔的 id）；
 * children 从空列表开始，递归遍历树时叶子节点不必判空。
 */
@ApiModel(value = "FolderFileVO对象", description = "文件夹文件")
@ExcelTarget("folderFile")
public class FolderFileVO implements FolderTree {

    @ApiModelProperty(value = "主键")
    private String id;

    /**
     * Only 1 and 2 are described, and nothing here enforces them; as a boxed Integer the type
     * stays null until it is set.
     */
    @ApiModelProperty(value = "类型：1文件夹 2文件")
    private Integer type;

    @ApiModelProperty(value = "名称（文件不含扩展名）")
    @Excel(name = "名称", width = 30)
    private String fileName;

    @ApiModelProperty(value = "文件类型，文件夹为 folder")
    @Excel(name = "类型")
    private String fileType;

    @ApiModelProperty(value = "所属文件夹名称")
    private String folderName;

    @ApiModelProperty(value = "上级文件夹id")
    private String parentFolderId;

    @ApiModelProperty(value = "上级文件夹名称")
    private String parentFolderName;

    @ApiModelProperty(value = "id路径")
    private String folderPath;

    @ApiModelProperty(value = "名称路径")
    private String folderPathName;

    /**
     * Depends on the current user, so the same row can carry different values for different users;
     * the 1 to 5 range is only documented and is not checked.
     */
    @ApiModelProperty(value = "当前用户的权限级别1~5")
    private Integer filePermission;

    @ApiModelProperty(value = "标签id，逗号分隔")
    private String tagId;

    /**
     * Paired with tagId by position, so both strings must list the same number of entries in the
     * same order.
     */
    @ApiModelProperty(value = "标签名称，逗号分隔，与 tagId 一一对应")
    @Excel(name = "标签", width = 20)
    private String tagName;

    @ApiModelProperty(value = "状态(draft deploy)")
    private String status;

    @ApiModelProperty(value = "所有者id")
    private String ownerId;

    @ApiModelProperty(value = "所有者名称")
    @Excel(name = "所有者")
    private String ownerName;

    @ApiModelProperty(value = "文件大小（字节）")
    private Long byteCount;

    /**
     * Holds the size as display text and is the exported size column; byteCount is not exported,
     * and nothing here keeps the two in step.
     */
    @ApiModelProperty(value = "文件大小（文字描述）")
    @Excel(name = "大小")
    private String note;

    @ApiModelProperty(value = "修改时间")
    @Excel(name = "修改时间", format = "yyyy-MM-dd HH:mm:ss", width = 20)
    private LocalDateTime updateTime;

    @ApiModelProperty(value = "子节点", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    private List<Tree> children = new ArrayList<>();

    @ApiModelProperty(value = "是否有子节点", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    private String isParent;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 树节点的父节点即上级文件夹。
     */
    @Override
    public String getParentId() {
        // Returns parentFolderId, so setParentFolderId is what moves a node in the tree; there is
        // no separate parent field.
        return parentFolderId;
    }

    /**
     * 树节点的显示名即名称（打包下载时用作目录名/文件名）。
     */
    public String getText() {
        // Same value as getFileName, which for a file carries no extension, so a caller building a
        // real file name must append fileType itself.
        return fileName;
    }

    @Override
    public String getPath() {
        return folderPath;
    }

    @Override
    public String getPathSeparator() {
        // The escaped dot is a regular expression for a literal dot: String.split turns "0.1.abc."
        // into 0, 1 and abc, whereas a bare "." would match every character.
        return "\\.";
    }

    @Override
    public List<Tree> getChildren() {
        return children;
    }

    @Override
    public void setChildren(List<Tree> children) {
        this.children = children;
    }

    public String getIsParent() {
        return isParent;
    }

    @Override
    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getParentFolderName() {
        return parentFolderName;
    }

    public void setParentFolderName(String parentFolderName) {
        this.parentFolderName = parentFolderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPathName() {
        return folderPathName;
    }

    public void setFolderPathName(String folderPathName) {
        this.folderPathName = folderPathName;
    }

    public Integer getFilePermission() {
        return filePermission;
    }

    public void setFilePermission(Integer filePermission) {
        this.filePermission = filePermission;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Long getByteCount() {
        return byteCount;
    }

    public void setByteCount(Long byteCount) {
        this.byteCount = byteCount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }
}
