/*
 * Bundles a user id with the ids of that user's roles, organizations and posts, passed as one
 * object to permission queries.
 */
package com.branovik.km.model.dto;

import java.util.List;

/**
 * 当前用户及其所属角色、组织、岗位的 id，供模板权限查询使用（mapper 中以 user 引用）。
 */
public class UserInfoDTO {

    private String userId;

    /**
     * Each list may be null until set; roles, organizations and posts are kept apart because
     * grants name their audience by type.
     */
    private List<String> roleIds;

    private List<String> orgIds;

    private List<String> postIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<String> roleIds) {
        this.roleIds = roleIds;
    }

    public List<String> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<String> orgIds) {
        this.orgIds = orgIds;
    }

    public List<String> getPostIds() {
        return postIds;
    }

    public void setPostIds(List<String> postIds) {
        this.postIds = postIds;
    }
}
