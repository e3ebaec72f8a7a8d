/*
 * Unchecked business error that carries a response code. The code defaults to
 * CommonResult.ERROR_CODE unless the exception is built from an error enum.
 */
package com.branovik.base.exception;

import com.branovik.base.enums.ResponseErrorEnums;
import com.branovik.base.model.CommonResult;

/**
 * 业务异常，消息直接返回给调用方（见 BaseExceptionHandler）
 */
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Only the enum constructor replaces this default; the message constructors keep it.
     */
    private int code = CommonResult.ERROR_CODE;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(ResponseErrorEnums error) {
        super(error.getMessage());
        this.code = error.getCode();
    }

    public int getCode() {
        return code;
    }
}
