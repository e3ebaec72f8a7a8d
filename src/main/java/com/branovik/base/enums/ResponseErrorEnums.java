/*
 * Pairs error codes with messages; BaseException copies both from the chosen constant.
 */
package com.branovik.base.enums;

/**
 * 接口错误码与提示
 */
public enum ResponseErrorEnums {

    /**
     * Code 500 reaches callers through the code field of CommonResult.
     */
    FAIL_DELETE(500, "删除失败");

    private final int code;

    private final String message;

    ResponseErrorEnums(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
