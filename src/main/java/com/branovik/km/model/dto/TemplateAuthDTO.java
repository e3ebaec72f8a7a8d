/*
 * Request body that applies a list of permission entries to several ids, which idType marks as
 * categories or templates. toString joins all three fields for logging.
 */
package com.branovik.km.model.dto;

import com.branovik.km.model.KmTemplateAuth;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotEmpty;

@ApiModel("模板分类，文件权限参数")
public class TemplateAuthDTO {
    /**
     * NotEmpty fails only on a null or zero-length list. The ids inside are not checked.
     */
    @ApiModelProperty("分类、模板id")
    @NotEmpty(message = "分类、模板id不能为空")
    private List<String> ids;

    @ApiModelProperty("权限参数")
    private List<KmTemplateAuth> authList;

    /**
     * No constraint checks idType, so a null or any other string passes validation.
     */
    @ApiModelProperty("id类型 category,temlate")
    private String idType;

    public List<KmTemplateAuth> getAuthList() {
        return authList;
    }

    public void setAuthList(List<KmTemplateAuth> authList) {
        this.authList = authList;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "TemplateAuthDTO{" +
                "ids=" + ids +
                ", authList=" + authList +
                ", idType='" + idType + '\'' +
                '}';
    }
}
