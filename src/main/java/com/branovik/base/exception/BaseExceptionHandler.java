/*
 * Turns a BaseException thrown from a controller into an error CommonResult that keeps the
 * exception's message and code.
 */
package com.branovik.base.exception;

import com.branovik.base.model.CommonResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 业务异常转成失败的 CommonResult：{"state":false,"message":异常消息,"code":异常code}
 */
@RestControllerAdvice
public class BaseExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(BaseExceptionHandler.class);

    @ExceptionHandler(BaseException.class)
    public CommonResult<String> handleBaseException(BaseException e) {
        // Logs only the message, so the stack trace is not written to the log.
        logger.error("exception {}", e.getMessage());
        CommonResult<String> result = CommonResult.error(e.getMessage());
        // Replaces the default code from CommonResult.error with the exception's own code.
        result.setCode(e.getCode());
        return result;
    }
}
