/*
 * Request body naming one folder or file and the id of its new owner. Both ids must be non-blank
 * under Bean Validation, and toString prints both for logging.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("修改所有人参数")
public class FolderFileOwnerDTO {
    /**
     * NotBlank rejects null, empty and whitespace-only strings. It does not check that the id
     * refers to an existing record.
     */
    @ApiModelProperty("文件夹文件ID")
    @NotBlank(message = "文件夹文件ID不能为空")
    private String folderFileId;
    @ApiModelProperty("所有者ID")
    @NotBlank(message = "所有者ID不能为空")
    private String ownerId;

    public String getFolderFileId() {
        return folderFileId;
    }

    public void setFolderFileId(String folderFileId) {
        this.folderFileId = folderFileId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("folderFileId", folderFileId)
                .append("ownerId", ownerId)
                .toString();
    }
}
