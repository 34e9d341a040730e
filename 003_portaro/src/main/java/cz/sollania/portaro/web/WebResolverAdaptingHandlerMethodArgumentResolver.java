/*
 * Adapts a WebResolver into a Spring MVC argument resolver without type parameters. Any controller
 * parameter whose declared type is the supported class or a subtype is filled by calling resolve
 * on the web resolver for the servlet request.
 */
package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.web.WebResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Fills controller parameters of the given type (or its subtype) by the web resolver; throws when
 * the resolver cannot resolve the value.
 */
@RequiredArgsConstructor
public class WebResolverAdaptingHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @NonNull
    private final Class<?> supportedType;

    /**
     * A wildcard type, so nothing here checks that this resolver produces values of the supported
     * class.
     */
    @NonNull
    private final WebResolver<?> webResolver;

    @Override
    public boolean supportsParameter(@NonNull MethodParameter parameter) {
        return supportedType.isAssignableFrom(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(@NonNull MethodParameter parameter, ModelAndViewContainer mavContainer, @NonNull NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        // requireNonNull makes a request that is not a servlet request fail here, before the web
        // resolver is asked.
        HttpServletRequest request = Objects.requireNonNull(webRequest.getNativeRequest(HttpServletRequest.class));
        // Unlike tryResolve, nothing is converted to null. An exception from resolve propagates
        // out of resolveArgument and stops the handler call.
        return webResolver.resolve(request);
    }
}
