/*
 * Request body for publishing a folder to a menu: the folder id, a flag for whether its children
 * are published too, and an icon. A hand-written toString serves logging.
 */
package com.branovik.km.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

@ApiModel("发布到菜单参数")
public class MenuDeployDTO {
    /**
     * NotNull only rejects null, so an empty or whitespace-only id still passes, unlike the
     * NotBlank ids in the other request bodies.
     */
    @ApiModelProperty(value = "发布文件夹ID", required = true)
    @NotNull(message = "发布文件夹ID不能为空")
    private String folderFileId;

    /**
     * A boxed Boolean lets a missing value stay null so that NotNull can reject it. A primitive
     * would silently default to false.
     */
    @ApiModelProperty(value = "是否发布下级", required = true, allowableValues = "true,false")
    @NotNull(message = "是否发布下级不能为空")
    private Boolean deployChildren;

    @ApiModelProperty(value = "图标", required = true)
    private String icon;

    public String getFolderFileId() {
        return folderFileId;
    }

    public void setFolderFileId(String folderFileId) {
        this.folderFileId = folderFileId;
    }

    public Boolean getDeployChildren() {
        return deployChildren;
    }

    public void setDeployChildren(Boolean deployChildren) {
        this.deployChildren = deployChildren;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "MenuDeployDTO{" +
                "folderFileId='" + folderFileId + '\'' +
                ", deployChildren=" + deployChildren +
                ", icon='" + icon + '\'' +
                '}';
    }
}
