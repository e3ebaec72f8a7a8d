/*
 * Request body for adding or removing tags in bulk. It holds a list of folder/file ids, a list of
 * tag ids, and a type saying whether the tags are file or folder tags. Both lists must be
 * non-empty, but type carries no constraint.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("批量添加、取消标签参数")
public class FolderFileTagDTO {
    @ApiModelProperty("文件夹、文件id列表")
    @NotEmpty(message = "文件夹、文件ID不能为空")
    private List<String> folderFileIds;

    @ApiModelProperty("标签id列表")
    @NotEmpty(message = "标签ID不能为空")
    private List<String> tagIds;

    /**
     * allowableValues only feeds the Swagger docs. Nothing here rejects a null type or a value
     * other than file or folder.
     */
    @ApiModelProperty(value = "标签类型，file为文件类型标签，folder为文件夹类型标签", allowableValues = "file,folder")
    private String type;

    public List<String> getFolderFileIds() {
        return folderFileIds;
    }

    public void setFolderFileIds(List<String> folderFileIds) {
        this.folderFileIds = folderFileIds;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("folderFileIds", folderFileIds)
                .append("tagIds", tagIds)
                .append("type", type)
                .toString();
    }
}
