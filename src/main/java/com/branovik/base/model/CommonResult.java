/*
 * Carries one API response: a success flag, message, payload and numeric code. It is built either
 * through the constructors or through the static factories ok, success and error, then optionally
 * adjusted with the chainable message and value setters. The constructors never touch code, so it
 * stays SUCCESS_CODE even when state is false; only error(...) switches it to ERROR_CODE.
 */
package com.branovik.base.model;

import java.io.Serializable;

/**
 * 接口统一返回结果：{"state":true,"message":"...","value":...,"code":200}
 */
public class CommonResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 成功时的code */
    public static final int SUCCESS_CODE = 200;
    /** 失败时的code */
    public static final int ERROR_CODE = 500;

    /** 是否成功 */
    private Boolean state = true;
    /** 提示信息 */
    private String message;
    /** 返回的数据 */
    private T value;
    /** 状态码 */
    private Integer code = SUCCESS_CODE;

    public CommonResult() {
    }

    public CommonResult(boolean state, String message) {
        this(state, message, null);
    }

    public CommonResult(boolean state, String message, T value) {
        this.state = state;
        this.message = message;
        this.value = value;
    }

    /**
     * 成功结果，可链式设置 message / value
     */
    @SuppressWarnings("rawtypes")
    public static CommonResult ok() {
        // Raw type so the caller can chain any payload, e.g. ok().message("saved").value(id); the
        // result keeps state true and code 200.
        return new CommonResult<>();
    }

    public static <T> CommonResult<T> success(T value) {
        return new CommonResult<>(true, null, value);
    }

    public static <T> CommonResult<T> error() {
        // Delegates with a null message, so the result has state false, code 500 and no message
        // text.
        return error(null);
    }

    public static <T> CommonResult<T> error(String message) {
        CommonResult<T> result = new CommonResult<>(false, message);
        result.setCode(ERROR_CODE);
        return result;
    }

    public CommonResult<T> message(String message) {
        this.message = message;
        return this;
    }

    public CommonResult<T> value(T value) {
        this.value = value;
        return this;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
