/*
 * Request body for renaming one folder, checked by Bean Validation before use.
 */
package com.branovik.km.model.dto;

import com.branovik.km.constants.FolderFileConsts;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;

/**
 * 文件夹改名参数。
 */
@ApiModel("文件夹改名参数")
public class FolderNameDTO {

    @ApiModelProperty(value = "文件夹ID", required = true)
    @NotBlank(message = "文件夹ID不能为空")
    private String id;

    @ApiModelProperty(value = "文件夹名称", required = true)
    @NotBlank(message = "文件夹名称不能为空")
    @Pattern(regexp = FolderFileConsts.folderNamePattern, message = "文件夹名称不能包含特殊字符")
    private String folderName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
