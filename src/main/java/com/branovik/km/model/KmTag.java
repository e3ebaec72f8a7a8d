/*
 * Maps one row of km_tag, a named tag filed under a tag category whose id and name are both stored
 * on the row. The tags list is not a column. MyBatis-Plus neither saves nor loads it, so it stays
 * null until code sets it.
 */
package com.branovik.km.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

/**
 * 标签。每个标签属于一个标签分类（typeId/typeName）；tags 只在按分类折叠时装入该分类下的标签。
 */
@ApiModel(value = "KmTag对象", description = "标签")
@TableName("km_tag")
public class KmTag extends AutoFillModelExtend<KmTag> {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "主键")
    @TableId(value = "id_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @ApiModelProperty(value = "标签名称")
    @TableField("name_")
    @JsonProperty("name")
    private String name;

    @ApiModelProperty(value = "标签分类id")
    @TableField("type_id_")
    @JsonProperty("typeId")
    private String typeId;

    /**
     * The category name is copied onto each tag, so renaming a category means updating every tag
     * row that carries it.
     */
    @ApiModelProperty(value = "标签分类名称")
    @TableField("type_name_")
    @JsonProperty("typeName")
    private String typeName;

    /**
     * exist = false keeps this field out of SQL; READ_ONLY marks it as output-only in the API
     * docs.
     */
    @ApiModelProperty(value = "分类下的标签", accessMode = ApiModelProperty.AccessMode.READ_ONLY)
    @TableField(exist = false)
    private List<KmTag> tags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<KmTag> getTags() {
        return tags;
    }

    public void setTags(List<KmTag> tags) {
        this.tags = tags;
    }

    /**
     * Supplies id as the primary key value for MyBatis-Plus record-level operations.
     */
    @Override
    protected Serializable pkVal() {
        return this.id;
    }
}
