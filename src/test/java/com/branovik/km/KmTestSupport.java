package com.branovik.km;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * One application context for all tests, served on a free port: the real controllers, managers and mappers against
 * MariaDB, the search node and the platform stand-in that scripts/services.sh starts.
 */
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
public abstract class KmTestSupport {

    /**
     * mvc calls go to the context directly, not through the random port.
     */
    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected ObjectMapper mapper;

    /** A name no earlier run has used, so tests don't meet each other's rows. */
    protected static String unique(String prefix) {
        // nanoTime only grows within one JVM, so across runs a repeat is unlikely, not impossible.
        return prefix + System.nanoTime();
    }

    /** Runs the request as the account and reads the answer as JSON. */
    protected JsonNode call(String account, MockHttpServletRequestBuilder request) throws Exception {
        // The header picks the user the request runs as.
        String body = mvc.perform(request.header("X-User-Account", account))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // An empty body, as from a download, gives null, so callers reading fields must expect it.
        return body.isEmpty() ? null : mapper.readTree(body);
    }

    protected JsonNode postJson(String account, String url, Object body) throws Exception {
        return call(account, post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : mapper.writeValueAsString(body)));
    }

    protected JsonNode getJson(String account, String url) throws Exception {
        return call(account, get(url));
    }
}
