/*
 * Supplies a WebSecurityExtend bean whose ignored POST and GET URL lists are both empty arrays, so
 * this module adds no URLs to either list.
 */
package com.branovik.km.config;

import com.branovik.base.conf.WebSecurityExtend;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KMWebSecurityExtend {
    @Bean
    WebSecurityExtend getKMExtend(){
        return new WebSecurityExtend() {
            @Override
            public String[] getIgnoringPostUrl() {
                return new String[0];
            }

            @Override
            public String[] getIgnoringGetUrl() {
                return new String[0];
            }
        };
    }
}
