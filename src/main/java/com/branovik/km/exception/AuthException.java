/*
 * Unchecked, so it passes up through callers without throws clauses and carries only a message.
 */
package com.branovik.km.exception;

/**
 * 权限异常：当前用户无权执行该操作
 */
public class AuthException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }
}
