/*
 * Request body pairing a list of folder/file ids with a list of permission entries, so one set of
 * permissions can go with several items at once. toString prints both lists for logging.
 */
package com.branovik.km.model.dto;

import com.branovik.km.model.KmFolderFileAuth;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("文件夹、文件权限参数")
public class FolderFileAuthDTO {
    /**
     * NotEmpty fails on a null or zero-length list but does not look at the ids inside, so blank
     * or repeated ids still pass.
     */
    @ApiModelProperty("文件夹、文件id")
    @NotEmpty(message = "文件夹、文件ID不能为空")
    private List<String> folderFileIds;
    /**
     * No constraint here, so a null or empty authList passes validation.
     */
    @ApiModelProperty("权限参数")
    private List<KmFolderFileAuth> authList;

    public List<String> getFolderFileIds() {
        return folderFileIds;
    }

    public void setFolderFileIds(List<String> folderFileIds) {
        this.folderFileIds = folderFileIds;
    }

    public List<KmFolderFileAuth> getAuthList() {
        return authList;
    }

    public void setAuthList(List<KmFolderFileAuth> authList) {
        this.authList = authList;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("folderFileIds", folderFileIds)
                .append("authList", authList)
                .toString();
    }
}
