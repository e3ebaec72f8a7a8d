package com.branovik.km;

import com.alibaba.druid.spring.boot.autoconfigure.DruidDataSourceAutoConfigure;
import com.branovik.base.annotation.IgnoreOnAssembly;
import com.branovik.base.typefilter.CustomTypeFilter;

import org.mybatis.spring.annotation.MapperScan;
import org.redisson.spring.starter.RedissonAutoConfiguration;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Druid and Redisson auto-configuration are excluded, so data source and Redisson beans must come
 * from explicit configuration. Component scanning covers com.branovik and cn.keking packages,
 * skipping classes marked IgnoreOnAssembly or rejected by CustomTypeFilter.
 */
@SpringBootApplication(exclude = {DruidDataSourceAutoConfigure.class, RedissonAutoConfiguration.class})
@Configuration
@MapperScan(basePackages = "com.branovik.**.dao")
@ComponentScan(basePackages = {"com.branovik.*","cn.keking.*"},excludeFilters = {@ComponentScan.Filter(type = FilterType.ANNOTATION,value = IgnoreOnAssembly.class),
        @ComponentScan.Filter(type = FilterType.CUSTOM, value = CustomTypeFilter.class)})
@EnableFeignClients(basePackages = "com.branovik.*")
@EnableScheduling
public class Application {
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
