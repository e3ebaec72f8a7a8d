/*
 * Builds a forest from a flat list of folder nodes by attaching each node to its parent, mutating
 * the nodes in place. Every node is first indexed by id with isParent reset. Each node is then
 * hung under its parent if the parent is in the list. Otherwise it goes under the nearest listed
 * ancestor found on its path. Only nodes with neither become roots in the returned list.
 */
package com.branovik.km.util;

import com.branovik.base.model.Tree;
import com.branovik.base.util.BeanUtils;
import com.branovik.km.model.FolderTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TreeUtil {

    public static  <T> List<T> listToTree(List<T> list) {
        Map<String, Tree> tempMap = new LinkedHashMap<>();
        if (BeanUtils.isEmpty(list)) {
            return Collections.emptyList();
        }
        // Only the first element is type-checked; the later casts assume every element is a
        // FolderTree.
        if (!(list.get(0) instanceof FolderTree)) {
            throw new RuntimeException("树形转换出现异常。数据必须实现Tree接口！");
        }
        List<T> returnList = new ArrayList<>();
        for (Tree tree : (List<Tree>) list) {
            // Reset before linking, so isParent ends "true" only for nodes that receive a child in
            // this call.
            tree.setIsParent("false");
            tempMap.put(tree.getId(), tree);
        }
        for (FolderTree obj : (List<FolderTree>) list) {
            if (BeanUtils.isNotEmpty(obj.getChildren())) {
                if (obj.getChildren().size() <= 0) {
                    obj.setChildren(null);
                }
            }

            String parentId = obj.getParentId();
            // A node whose parentId equals its own id is not attached to itself; it falls through
            // to the path lookup.
            if (tempMap.containsKey(parentId) && !obj.getId().equals(parentId)) {
                if (tempMap.get(parentId).getChildren() == null) {
                    tempMap.get(parentId).setChildren(new ArrayList<>());
                }
                tempMap.get(parentId).getChildren().add(obj);
                tempMap.get(parentId).setIsParent("true");
            } else if (BeanUtils.isNotEmpty(obj.getPath())) {
                // 父节点不在列表中时，沿路径向上查找最近的已存在祖先节点
                String[] id = obj.getPath().split(obj.getPathSeparator());
                boolean isAdd = false;
                for(int i = id.length - 1; i >= 0; i--) {
                    if (tempMap.containsKey(id[i]) && !obj.getId().equals(id[i])) {
                        if (tempMap.get(id[i]).getChildren() == null) {
                            tempMap.get(id[i]).setChildren(new ArrayList<>());
                        }
                        tempMap.get(id[i]).getChildren().add(obj);
                        tempMap.get(id[i]).setIsParent("true");
                        isAdd = true;
                        break;
                    }
                }
                // No ancestor on the path is in the list, so the node becomes a root.
                if (!isAdd) {
                    returnList.add((T) obj);
                }
            } else {
                returnList.add((T) obj);
            }
        }
        return returnList;
    }

}
