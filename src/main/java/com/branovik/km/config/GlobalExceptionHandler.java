/*
 * Turns exceptions thrown from controllers into CommonResult bodies. An IllegalArgumentException
 * is logged and returned through CommonResult.error with its message. An AuthException is logged
 * and returned as a failed result carrying its message and ERROR_CODE.
 */
package com.branovik.km.config;

import com.branovik.base.model.CommonResult;
import com.branovik.km.exception.AuthException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局统一异常处理器
 */
@RestControllerAdvice
public class GlobalExceptionHandler {
    private static Logger logger = LoggerFactory
            .getLogger(GlobalExceptionHandler.class);


    /**
     * 参数检验处理类
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public CommonResult<String> doHandleIllegalArgumentException(IllegalArgumentException e) {
        logger.error("exception {}", e.getMessage());
        return CommonResult.error( e.getMessage());
    }

    @ExceptionHandler(AuthException.class)
    public CommonResult doHandleAuthException(AuthException e, HttpServletRequest request, HttpServletResponse response) throws IOException {
        logger.error("exception {}", e.getMessage());
        CommonResult<Object> objectCommonResult = new CommonResult<>(false, e.getMessage());
        // The code is set separately because the two-argument constructor receives only the
        // success flag and the message.
        objectCommonResult.setCode(CommonResult.ERROR_CODE);
        return objectCommonResult;
    }

}
