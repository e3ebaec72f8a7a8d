/*
 * Elasticsearch document for one file or folder item, mapped by Spring Data Elasticsearch into an
 * index whose name is resolved from a Spring bean at runtime. Its fields hold item metadata,
 * folder location, IK-analyzed text for full-text search, delete-state values and the posIds,
 * orgIds, userIds, roleIds and authAll entries. buildEsUpdateQuery turns whichever of a fixed
 * subset of these fields are set into a partial update keyed by id. It hands the last five fields
 * to setDocumentAuth. The remaining members are plain getters and setters.
 */
package com.branovik.km.model;

import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.Setting;
import org.springframework.data.elasticsearch.core.query.UpdateQuery;

/**
 * The SpEL expression reads the index name from the esIndexName property of the bean named
 * kmPropertyConfig, so that bean must exist when Spring Data resolves this entity. shards = 5 only
 * takes effect when Spring Data creates the index, since a shard count cannot change afterwards.
 */
@Document(indexName = "#{@kmPropertyConfig.esIndexName}")
@Setting(shards = 5)
@ApiModel(value = "文件内容", description = "elasticsearch文件搜索类")
public class EsFile extends EsModel {

    /**
     * Elasticsearch _id of the document. buildEsUpdateQuery targets the stored document by this
     * value, so it has to be set before an update is built.
     */
    @Id
    @ApiModelProperty("主键")
    private String id;

    @Field(name = "type", type = FieldType.Keyword)
    @ApiModelProperty("类型：1文件夹 2文件")
    private Integer type;

    /**
     * Keyword rather than Text, so the whole name is one term: exact, prefix or wildcard queries
     * match it, analyzed word queries do not split it.
     */
    @Field(name = "fileName", type = FieldType.Keyword)
    @ApiModelProperty("文件名")
    private String fileName;

    @Field(name = "fileType", type = FieldType.Keyword)
    @ApiModelProperty("文件类型")
    private String fileType;

    @Field(name = "byteCount", type = FieldType.Long)
    @ApiModelProperty("文件大小")
    private Long byteCount;

    @Field(name = "folderId", type = FieldType.Keyword)
    @ApiModelProperty("文件夹ID")
    private String folderId;

    /**
     * Text with no analyzer given, so the cluster's default standard analyzer tokenises it, unlike
     * the IK-analyzed fields.
     */
    @Field(name = "folderName", type = FieldType.Text)
    @ApiModelProperty("文件夹名称")
    private String folderName;

    @Field(name = "rev", type = FieldType.Integer)
    @ApiModelProperty("版本")
    private BigDecimal rev;

    @Field(name = "folderRootType", type = FieldType.Keyword)
    @ApiModelProperty("文件夹根类型")
    private String folderRootType;

    /**
     * ik_max_word splits text into the finest overlapping Chinese terms at index time, while
     * ik_smart makes a coarser split of the query. Query terms therefore still hit the many
     * indexed sub-words. subject, fileContent and both path fields use the same pair.
     */
    @Field(name = "summary", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    @ApiModelProperty("摘要")
    private String summary;

    @Field(name = "subject", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    @ApiModelProperty("标题")
    private String subject;

    @Field(name = "status", type = FieldType.Keyword)
    @ApiModelProperty("状态")
    private String status;

    @Field(name = "coverPhotoId", type = FieldType.Keyword)
    @ApiModelProperty("封面图片ID")
    private String coverPhotoId;

    @Field(name = "ownerId", type = FieldType.Keyword)
    @ApiModelProperty("拥有人ID")
    private String ownerId;

    @Field(name = "ownerName", type = FieldType.Text)
    @ApiModelProperty("拥有人姓名")
    private String ownerName;

    @Field(name = "isDeleted", type = FieldType.Keyword)
    @ApiModelProperty("是否删除")
    private String isDeleted;

    @Field(name = "tenantId", type = FieldType.Keyword)
    @ApiModelProperty("租户ID")
    private String tenantId;

    /**
     * format = {} drops Spring Data's built-in date formats, so only this pattern is used for the
     * mapping and for converter output. buildEsUpdateQuery must format deleteTime with the same
     * pattern by hand.
     */
    @Field(name = "createTime", type = FieldType.Date, format = {}, pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("创建时间")
    private LocalDateTime createTime;

    @Field(name = "deleteTime", type = FieldType.Date, format = {}, pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("删除时间")
    private LocalDateTime deleteTime;

    @Field(name = "updateTime", type = FieldType.Date, format = {}, pattern = "yyyy-MM-dd HH:mm:ss")
    @ApiModelProperty("更新时间")
    private LocalDateTime updateTime;

    @Field(name = "fileContent", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    @ApiModelProperty("文件内容")
    private String fileContent;

    @Field(name = "deleteType", type = FieldType.Keyword)
    @ApiModelProperty("删除类型")
    private String deleteType;

    /**
     * Object mapping indexes the attachment's own properties as sub-fields under attachment.
     * buildEsUpdateQuery never sends this field.
     */
    @Field(name = "attachment",type = FieldType.Object)
    private EsAttachment attachment;

    /**
     * A list maps to an array of keyword terms. A term query matching any one element is enough
     * for the document to match.
     */
    @Field(name = "tags",type = FieldType.Keyword)
    private List<String> tags;

    @Field(name = "tagIds",type = FieldType.Keyword)
    private List<String> tagIds;

    /**
     * Both path fields are analyzed text, so they can be searched by their parts rather than only
     * as whole strings. Updates send them only when non-empty.
     */
    @Field(name = "folderPath", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    @ApiModelProperty("id路径")
    private String folderPath;

    @ApiModelProperty("中文路径")
    @Field(name = "folderPathName", type = FieldType.Text, analyzer = "ik_max_word", searchAnalyzer = "ik_smart")
    private String folderPathName;

    /**
     * The posIds, orgIds, userIds and roleIds lists and authAll reach a partial update only
     * through setDocumentAuth.
     */
    @Field(name = "posIds",type = FieldType.Keyword)
    private List<String> posIds;

    @Field(name = "orgIds",type = FieldType.Keyword)
    private List<String> orgIds;

    @Field(name = "userIds",type = FieldType.Keyword)
    private List<String> userIds;

    @Field(name = "roleIds",type = FieldType.Keyword)
    private List<String> roleIds;

    @Field(name = "authAll",type = FieldType.Keyword)
    private String authAll;

    private String content;

    /**
     * Creates an entity holding only the id, which is enough for buildEsUpdateQuery once the
     * fields to change are set.
     */
    public EsFile(String id) {
        this.id = id;
    }

    public EsFile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Long getByteCount() {
        return byteCount;
    }

    public void setByteCount(Long byteCount) {
        this.byteCount = byteCount;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public BigDecimal getRev() {
        return rev;
    }

    public void setRev(BigDecimal rev) {
        this.rev = rev;
    }

    public String getFolderRootType() {
        return folderRootType;
    }

    public void setFolderRootType(String folderRootType) {
        this.folderRootType = folderRootType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    public void setCoverPhotoId(String coverPhotoId) {
        this.coverPhotoId = coverPhotoId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public LocalDateTime getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(LocalDateTime deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(String deleteType) {
        this.deleteType = deleteType;
    }

    public EsAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(EsAttachment attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public void setTagIds(List<String> tagIds) {
        this.tagIds = tagIds;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderPathName() {
        return folderPathName;
    }

    public void setFolderPathName(String folderPathName) {
        this.folderPathName = folderPathName;
    }

    public List<String> getPosIds() {
        return posIds;
    }

    public void setPosIds(List<String> posIds) {
        this.posIds = posIds;
    }

    public List<String> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }

    public String getAuthAll() {
        return authAll;
    }

    public void setAuthAll(String authAll) {
        this.authAll = authAll;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * 构建默认更新语句，部分非空情况下更新
     */
    public UpdateQuery buildEsUpdateQuery() {
        // Raw Spring Data Document map. Values put here bypass the entity converter, so keys must
        // equal the mapped field names and dates must already be strings.
        org.springframework.data.elasticsearch.core.document.Document document = org.springframework.data.elasticsearch.core.document.Document.create();
        EsFile item = this;
        // String fields are added only when StringUtil.isNotEmpty accepts them. A null therefore
        // leaves the stored value unchanged instead of overwriting it.
        if (StringUtil.isNotEmpty(item.getFileName())) {
            document.put("fileName", item.getFileName());
        }
        if (StringUtil.isNotEmpty(item.getStatus())) {
            document.put("status", item.getStatus());
        }
        if (StringUtil.isNotEmpty(item.getDeleteType())) {
            document.put("deleteType", item.getDeleteType());
        }
        if (item.getDeleteTime() != null) {
            // Formatted with the same pattern as the deleteTime mapping, because a LocalDateTime
            // put into the map would not pass through the converter's date formatting.
            document.put("deleteTime", TimeUtil.getDateString(item.getDeleteTime(),"yyyy-MM-dd HH:mm:ss"));
        }
        if (StringUtil.isNotEmpty(item.getIsDeleted())) {
            document.put("isDeleted", item.getIsDeleted());
        }
        // Lists get only a null check. An empty list is still sent and replaces the stored array
        // with an empty one, because Elasticsearch partial updates replace arrays whole. A null
        // list keeps the stored tags.
        if (item.getTags() != null) {
            document.put("tags", item.getTags());
        }
        if (item.getTagIds() != null) {
            document.put("tagIds", item.getTagIds());
        }
        if(StringUtil.isNotEmpty(item.getOwnerId())){
            document.put("ownerId",item.getOwnerId());
        }
        if(StringUtil.isNotEmpty(item.getOwnerName())){
            document.put("ownerName",item.getOwnerName());
        }

        if(StringUtil.isNotEmpty(item.getFolderId())){
            document.put("folderId",item.getFolderId());
        }
        if(StringUtil.isNotEmpty(item.getFolderName())){
            document.put("folderName",item.getFolderName());
        }
        if(StringUtil.isNotEmpty(item.getFolderPath())){
            document.put("folderPath",item.getFolderPath());
        }
        if(StringUtil.isNotEmpty(item.getFolderPathName())){
            document.put("folderPathName",item.getFolderPathName());
        }
        // Access fields are merged into the same map last, following the same null and emptiness
        // rules.
        setDocumentAuth(this, document);
        // The query targets the document whose _id is this id. Any field not put above, such as
        // type, byteCount, summary, fileContent, createTime or updateTime, keeps its stored value.
        UpdateQuery.Builder builder = UpdateQuery.builder(this.getId())
                .withDocument(document);
        return builder.build();
    }

    /**
     * Reads from the esFile argument rather than this, so it can fill a Document for any EsFile.
     * The four lists are put when non-null and authAll when StringUtil.isNotEmpty accepts it.
     */
    public void setDocumentAuth(EsFile esFile, org.springframework.data.elasticsearch.core.document.Document document) {
        if (esFile.getOrgIds() != null) {
            document.put("orgIds", esFile.getOrgIds());
        }
        if (esFile.getUserIds() != null) {
            document.put("userIds", esFile.getUserIds());
        }
        if (esFile.getPosIds() != null) {
            document.put("posIds", esFile.getPosIds());
        }
        if (esFile.getRoleIds() != null) {
            document.put("roleIds", esFile.getRoleIds());
        }
        if (StringUtil.isNotEmpty(esFile.getAuthAll())) {
            document.put("authAll", esFile.getAuthAll());
        }
    }
}
