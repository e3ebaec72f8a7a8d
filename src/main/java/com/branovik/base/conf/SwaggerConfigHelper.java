/*
 * Helps subclasses build one Swagger 2 document per group. Each document picks the controllers
 * whose ApiGroup names include that group. The class also supplies a post-processor that removes
 * path-pattern handler mappings from springfox's list before springfox scans them.
 */
package com.branovik.base.conf;

import com.branovik.base.annotation.ApiGroup;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.servlet.mvc.method.RequestMappingInfoHandlerMapping;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.spring.web.plugins.WebMvcRequestHandlerProvider;

/**
 * swagger分组文档的构建：每个分组列出标注了 @ApiGroup(group = 分组名) 的控制器。
 * 子类是 @Configuration，这里的 @Bean 随之生效。
 */
public class SwaggerConfigHelper {

    /**
     * @param title 文档标题
     * @param group 分组名，即 /v2/api-docs?group= 的值
     */
    protected Docket buildProductApi(String title, String group) {
        // Controllers without ApiGroup appear in no group. For example, group {"km","admin"} puts
        // a controller in both the km and admin documents.
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName(group)
                .apiInfo(new ApiInfoBuilder().title(title).build())
                .select()
                .apis(handler -> handler.findControllerAnnotation(ApiGroup.class)
                        .map(apiGroup -> Arrays.asList(apiGroup.group()).contains(group))
                        .orElse(false))
                .paths(PathSelectors.any())
                .build();
    }

    /**
     * springfox 3.0 只认识 AntPathMatcher 的映射；actuator（redisson-spring-boot-starter 带入）的端点映射
     * 使用 PathPatternParser，会让 springfox 启动时空指针，因此从 springfox 的映射列表中去掉这类映射。
     */
    @Bean
    public static BeanPostProcessor springfoxHandlerMappingFilter() {
        // The factory method is static, so Spring can create this post-processor early without
        // first creating the configuration class.
        return new BeanPostProcessor() {
            @Override
            @SuppressWarnings("unchecked")
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                if (bean instanceof WebMvcRequestHandlerProvider) {
                    // Reads springfox's private field by name and edits that list in place.
                    Field field = ReflectionUtils.findField(bean.getClass(), "handlerMappings");
                    ReflectionUtils.makeAccessible(field);
                    List<RequestMappingInfoHandlerMapping> mappings =
                            (List<RequestMappingInfoHandlerMapping>) ReflectionUtils.getField(field, bean);
                    // A non-null pattern parser marks a mapping that uses PathPatternParser, and
                    // that is what gets removed.
                    mappings.removeIf(mapping -> mapping.getPatternParser() != null);
                }
                // Every other bean passes through unchanged.
                return bean;
            }
        };
    }
}
