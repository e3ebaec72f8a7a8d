/*
 * Request body carrying a list of folder/file entries and the id of a target folder. Only the
 * target id is checked by Bean Validation.
 */
package com.branovik.km.model.dto;

import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

@ApiModel("移动文件夹参数")
public class FolderFileAddDTO {
    @ApiModelProperty("被添加文件夹/文件集合")
    private List<FolderFileVO> sourceList;
    /**
     * NotBlank rejects a null, empty or whitespace-only id. sourceList has no constraint, so a
     * null or empty list passes validation.
     */
    @ApiModelProperty("目标文件夹id")
    @NotBlank(message = "目标文件夹id")
    private String toId;

    public List<FolderFileVO> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<FolderFileVO> sourceList) {
        this.sourceList = sourceList;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }
}
