package com.branovik.km;

import org.junit.jupiter.api.Test;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class ApplicationTest extends KmTestSupport {

    @Test
    void startsAndServesTheKmSwaggerGroup() throws Exception {
        mvc.perform(get("/v2/api-docs").param("group", "group_km"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.info.title").value("km文库接口"))
                .andExpect(jsonPath("$.paths['/km/folder/v1/save']").exists())
                .andExpect(jsonPath("$.paths['/sys/test/v1/testFeignInterface']").doesNotExist());
    }
}
