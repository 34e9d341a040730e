/*
 * Hooks into Spring MVC request body reading. For parameters marked ValidFormObject, the
 * deserialized body is given to the AdhocValidator together with the current department, and the
 * object the validator returns replaces the body passed to the controller. A validation exception
 * is therefore raised before the controller method runs.
 */
package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;

import java.lang.reflect.Type;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

@ControllerAdvice
@RequiredArgsConstructor
public class ValidFormObjectControllerAdvice extends RequestBodyAdviceAdapter {

    @NonNull
    private final Provider<Department> currentDepartmentProvider;

    @NonNull
    private final AdhocValidator adhocValidator;

    @Override
    public boolean supports(MethodParameter methodParameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The decision depends only on the parameter's annotation, not on the target type or the
        // converter.
        return AnnotationUtil.findElementAnnotation(methodParameter.getParameter(), ValidFormObject.class).isPresent();
    }

    @Override
    public Object afterBodyRead(Object body, HttpInputMessage inputMessage, MethodParameter parameter, Type targetType, Class<? extends HttpMessageConverter<?>> converterType) {
        // The department is resolved for each request, at the moment its body is read.
        Department currentDepartment = currentDepartmentProvider.get();
        return adhocValidator.validate(body, currentDepartment);
    }

}
