/*
 * Immutable outcome of one chunk call; false means more chunks are still awaited.
 */
package com.branovik.base.attachment;

/**
 * 分片上传结果：complete 为 true 时全部分片已合并成文件
 */
public class UploadShardResult {

    private final boolean complete;

    public UploadShardResult(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
