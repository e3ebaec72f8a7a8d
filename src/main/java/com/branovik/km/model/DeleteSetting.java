/*
 * Request body holding a retention period in days, checked by Bean Validation and described for
 * Swagger.
 */
package com.branovik.km.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;

import org.apache.commons.lang3.builder.ToStringBuilder;

@ApiModel("删除设置参数")
public class DeleteSetting {

    /**
     * Bean Validation rejects null and any value of zero or below, so 1 is the smallest accepted
     * value. The annotations only apply where a caller triggers validation, not inside the setter.
     */
    @ApiModelProperty("保留时长,单位天")
    @NotNull(message = "保留时长不能为空")
    @Positive(message = "保留只能为整数")
    private Integer saveDuration;

    public DeleteSetting() {
    }

    public DeleteSetting(Integer saveDuration) {
        this.saveDuration = saveDuration;
    }

    public Integer getSaveDuration() {
        return saveDuration;
    }

    public void setSaveDuration(Integer saveDuration) {
        this.saveDuration = saveDuration;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("saveDuration", saveDuration)
                .toString();
    }
}
