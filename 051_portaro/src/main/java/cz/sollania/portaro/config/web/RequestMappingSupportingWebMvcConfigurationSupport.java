/*
 * Replaces the default MVC request-mapping handler mapping with one that also treats beans as
 * handlers when their class carries @RequestMapping, even without @Controller.
 */
package cz.sollania.portaro.config.web;

import lombok.NonNull;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurationSupport;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class RequestMappingSupportingWebMvcConfigurationSupport extends WebMvcConfigurationSupport {

    @Override
    protected @NonNull RequestMappingHandlerMapping createRequestMappingHandlerMapping() {
        return new RequestMappingAtTypeLevelSupportingRequestMappingHandlerMapping();
    }


    private static class RequestMappingAtTypeLevelSupportingRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

        @Override
        protected boolean isHandler(@NonNull Class<?> beanType) {
            // A class that passes either the standard check or the type-level @RequestMapping
            // check gets its mapped methods registered.
            return super.isHandler(beanType) || AnnotatedElementUtils.hasAnnotation(beanType, RequestMapping.class);
        }
    }

}
