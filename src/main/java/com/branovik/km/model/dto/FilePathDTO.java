/*
 * Request body with one parent folder id and a list of relative file paths.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 按相对路径建文件夹的参数：paths 中每一项形如 "a/b/c.txt"，最后一个 "/" 之前的部分逐级建成文件夹。
 */
@ApiModel("保存文件路径参数")
public class FilePathDTO {

    /**
     * Folders built from each path go beneath this folder; for example, a/b/c.txt puts a under it
     * and b under a.
     */
    @ApiModelProperty("父文件夹ID")
    private String parentId;

    @ApiModelProperty("文件相对路径列表，如 a/b/c.txt")
    private List<String> paths;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
