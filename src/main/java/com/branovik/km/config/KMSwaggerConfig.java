/*
 * Registers a Swagger Docket by passing the title "km文库接口" and the km group name to the inherited
 * buildProductApi helper.
 */
package com.branovik.km.config;

import com.branovik.base.conf.SwaggerConfigHelper;
import com.branovik.km.constants.KMApiGroupConsts;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.spring.web.plugins.Docket;

@Configuration
public class KMSwaggerConfig extends SwaggerConfigHelper {

	@Bean
	public Docket kmApi() {
		return buildProductApi("km文库接口", KMApiGroupConsts.GROUP_KM);
	}

}
