/*
 * Request body with a single source folder id, an optional list of folder/file entries and a
 * destination folder id. Both ids are checked by Bean Validation.
 */
package com.branovik.km.model.dto;

import com.branovik.km.model.vo.FolderFileVO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("移动文件夹参数")
public class FolderFileMoveDTO {
    /**
     * NotBlank rejects null, empty or whitespace-only values, both here and for toId below.
     */
    @ApiModelProperty("被移动文件夹ID")
    @NotBlank(message = "被移动文件夹ID不能为空")
    private String sourceId;
    @ApiModelProperty("被移动集合")
    private List<FolderFileVO> sourceList;
    @ApiModelProperty("移动目标文件夹ID")
    @NotBlank(message = "移动目标文件夹ID")
    private String toId;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public List<FolderFileVO> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<FolderFileVO> sourceList) {
        this.sourceList = sourceList;
    }

    /**
     * sourceList is left out, so the logged text shows only the two ids.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("sourceId", sourceId)
                .append("toId", toId)
                .toString();
    }

}
