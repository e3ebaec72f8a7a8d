/*
 * Request body for reordering the child folders of one parent. It holds the parent id plus the
 * child folder ids in the wanted order, and both fields are checked by Bean Validation.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("文件夹排序参数")
public class FolderSortDTO {
    @ApiModelProperty("父级ID")
    @NotBlank(message = "上级ID不能为空")
    private String parentId;
    /**
     * A List keeps the order the client sent, which the Swagger text gives as the sort order.
     * NotEmpty does not check for duplicates or blank entries.
     */
    @ApiModelProperty("子级文件夹ID，将按数组中ID的顺序进行排序")
    @NotEmpty(message = "子级文件夹ID不能为空")
    private List<String> folderIds;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<String> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(List<String> folderIds) {
        this.folderIds = folderIds;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("parentId", parentId)
                .append("folderIds", folderIds)
                .toString();
    }
}
