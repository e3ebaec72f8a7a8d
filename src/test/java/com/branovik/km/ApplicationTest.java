/*
 * Starts the whole application and checks two behaviours. First, the Swagger document for group_km
 * lists km endpoints and leaves out unrelated ones; this goes through MockMvc. Second, errors
 * raised outside the code's own handlers still reach clients as JSON carrying the code's message;
 * this goes through TestRestTemplate to the running server on its random port.
 */
package com.branovik.km;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class ApplicationTest extends KmTestSupport {

    @Autowired
    TestRestTemplate http;

    @Test
    void startsAndServesTheKmSwaggerGroup() throws Exception {
        mvc.perform(get("/v2/api-docs").param("group", "group_km"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.info.title").value("km文库接口"))
                .andExpect(jsonPath("$.paths['/km/folder/v1/save']").exists())
                .andExpect(jsonPath("$.paths['/sys/test/v1/testFeignInterface']").doesNotExist());
    }

    /** Errors the code's own handlers don't answer reach the caller with the code's message (the server's error page). */
    @Test
    void errorAnswersCarryTheCodesMessage() {
        JsonNode missing = http.getForObject("/km/attachment/v1/previewPic?fileId=no-such", JsonNode.class);
        assertEquals("未找到fileId为: no-such 的文件", missing.get("message").asText());
        JsonNode invalid = http.postForObject("/kmTemplateAuth/v1/saveAuthList", Map.of("idType", "category"), JsonNode.class);
        // The missing ids fail bean validation, so the text comes from the first field error
        // rather than from a message field.
        assertEquals(400, invalid.get("status").asInt());
        assertEquals("分类、模板id不能为空", invalid.at("/errors/0/defaultMessage").asText());
    }
}
