/*
 * Exposes id and parent id so nodes can be linked into a tree, plus setters for the resulting
 * children list and the string parent flag.
 */
package com.branovik.base.model;

import java.util.List;

/**
 * 可组装成树的节点
 */
public interface Tree {

    String getId();

    String getParentId();

    /**
     * 节点显示名
     */
    String getText();

    List<Tree> getChildren();

    void setChildren(List<Tree> children);

    /**
     * "true"/"false"：是否有子节点
     */
    void setIsParent(String isParent);
}
