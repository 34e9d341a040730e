/*
 * Turns a form object into a FormSubmitTarget by reading the FormSubmit annotation on its class,
 * evaluating its path as a template, and copying the request method and asPage flag unchanged. The
 * template's root object pairs the form object with the injected ObjectUrlIdResolver, so a path
 * can be built from the object's own data.
 */
package cz.sollania.portaro.form.submit;

import cz.sollania.portaro.commons.template.spel.SpElTemplateEngine;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.web.ObjectUrlIdResolver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@RequiredArgsConstructor
public class AnnotationFormSubmitTargetByFormObjectResolver implements FormSubmitTargetByFormObjectResolver {

    @NonNull
    private final ObjectUrlIdResolver urlIdResolver;

    @Override
    public FormSubmitTarget resolve(Object formObject) {

        // A form class without FormSubmit fails here with IllegalArgumentException naming the
        // class, instead of yielding a target without a path.
        FormSubmit annotation = AnnotationUtil.findClassLevelAnnotation(formObject, FormSubmit.class)
                .orElseThrow(() -> new IllegalArgumentException("Class %s must have @%s annotation to resolve submit path".formatted(formObject.getClass().getSimpleName(), FormSubmit.class.getSimpleName())));

        String submitPath = processTemplate(annotation.path(), formObject);
        return new FormSubmitTarget(submitPath, annotation.method(), annotation.asPage());
    }

    private String processTemplate(String value, Object formObject) {
        return new SpElTemplateEngine().evaluate(value, new UrlPathTemplateRootObject(formObject, urlIdResolver));
    }

    @Value
    private static class UrlPathTemplateRootObject {

        @NonNull
        Object formObject;

        @NonNull
        ObjectUrlIdResolver urlIdResolver;

    }

}
