// Part of the sign-in stand-in (see com.branovik.uc.api): forwards the caller's X-User-Account header to the platform stand-in.
package com.branovik.feign;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 把调用方请求的用户账号头（X-User-Account）带到 Feign 请求上
 */
@Component
public class FeignUserInterceptor implements RequestInterceptor {
    private static final String ACCOUNT_HEADER = "X-User-Account";

    @Override
    public void apply(RequestTemplate template) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            String account = ((ServletRequestAttributes) attributes).getRequest().getHeader(ACCOUNT_HEADER);
            if (account != null) {
                template.header(ACCOUNT_HEADER, account);
            }
        }
    }
}
