/*
 * Extends Tree with accessors for a path string and its separator.
 */
package com.branovik.km.model;

import com.branovik.base.model.Tree;

public interface FolderTree extends Tree {
    String getPath();
    String getPathSeparator();

}
