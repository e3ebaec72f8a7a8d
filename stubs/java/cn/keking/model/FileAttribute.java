// Stand-in for kkFileView's cn.keking.model.FileAttribute (the file-preview host, not served here):
// only the members the km service uses.
package cn.keking.model;

import java.util.List;

/**
 * 预览文件的属性
 */
public class FileAttribute {

    private String fileId;
    private String name;
    private String suffix;
    private String ownerId;
    private String ownerName;
    private String updateTime;
    private String sizeStr;
    private Long size;
    private List<String> tagIds;
    private List<String> tagNames;
    private String folderId;
    private String folderName;
    private FileType type;
    private String storeType;
    private String url;

    public String getName() {
        return name;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setSizeStr(String sizeStr) {
        this.sizeStr = sizeStr;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
