/*
 * Checks that creating and then updating a tag fills the audit columns from the account in the
 * request's X-User-Account header. signIn places a mock request in RequestContextHolder so that
 * code reading the current request sees that account. The AfterEach hook clears it so that no
 * later test inherits a signed-in user.
 */
package com.branovik.base;

import com.branovik.km.KmTestSupport;
import com.branovik.km.manager.KmTagManager;
import com.branovik.km.model.KmTag;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;

class BaseFrameworkTest extends KmTestSupport {

    @Resource
    KmTagManager tagManager;

    @AfterEach
    void clearRequest() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void fillsCreateAndUpdateColumnsFromTheCurrentUser() {
        signIn("zhangsan");
        KmTag tag = new KmTag();
        tag.setName(unique("tag"));
        tagManager.create(tag);
        KmTag created = tagManager.get(tag.getId());
        assertThat(created.getCreateBy()).isEqualTo("2");
        assertThat(created.getCreatorName()).isEqualTo("张三");
        assertThat(created.getCreateTime()).isNotNull();

        signIn("lisi");
        created.setName(unique("tag"));
        tagManager.update(created);
        KmTag updated = tagManager.get(tag.getId());
        assertThat(updated.getUpdateBy()).isEqualTo("3");
        assertThat(updated.getUpdaterName()).isEqualTo("李四");
        // Updating as a second account changes only the update columns, and the creator stays the
        // first account.
        assertThat(updated.getCreateBy()).isEqualTo("2");
        // Removes the row, so repeated runs do not accumulate tags.
        tagManager.removeById(tag.getId());
    }

    private static void signIn(String account) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-User-Account", account);
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }
}
