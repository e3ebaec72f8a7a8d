// Stand-in for the platform's sign-in module (user centre API): the current user is the account named by the
// request header X-User-Account, looked up in stubs/users.json (system property km.users.file overrides the path).
package com.branovik.uc.api.impl.util;

import com.branovik.uc.api.model.IUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前用户上下文
 */
public class ContextUtil {
    private static final String ACCOUNT_HEADER = "X-User-Account";
    private static Map<String, IUser> users;

    /**
     * 当前用户；没有请求头或账号不存在时为 null
     */
    public static IUser getCurrentUser() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        String account = ((ServletRequestAttributes) attributes).getRequest().getHeader(ACCOUNT_HEADER);
        return account == null ? null : users().get(account);
    }

    /**
     * 当前用户id；没有当前用户时为 null
     */
    public static String getCurrentUserId() {
        IUser user = getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    private static synchronized Map<String, IUser> users() {
        if (users == null) {
            Map<String, IUser> map = new HashMap<>();
            try {
                JsonNode root = new ObjectMapper().readTree(new File(System.getProperty("km.users.file", "stubs/users.json")));
                for (JsonNode node : root.path("users")) {
                    map.put(node.path("account").asText(), new StubUser(node));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            users = map;
        }
        return users;
    }

    private static class StubUser implements IUser {
        private final JsonNode node;

        StubUser(JsonNode node) {
            this.node = node;
        }

        public String getUserId() {
            return node.path("id").asText();
        }

        public String getAccount() {
            return node.path("account").asText();
        }

        public String getUsername() {
            return node.path("username").asText();
        }

        public String getFullname() {
            return node.path("fullname").asText();
        }
    }
}
