/*
 * Builds a prototype value for a form field, either by reflection from the field's annotated type
 * or from a named Spring bean. getPrototypeFromType finds the type through AnnotationUtil and uses
 * a predefined supplier when there is one; otherwise it calls the class's public no-argument
 * constructor. getPrototypeFromBeanName returns the bean itself, or what it resolves for the form
 * object when it is a ValueEditorPrototypeResolver.
 */
package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.util.AnnotationUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class FormObjectPrototypeFactory {

    @NonNull
    private final BeanFactory applicationContext;

    /**
     * UUID has no public no-argument constructor, so it gets a fixed supplier here, and this map
     * is checked before the Class assertion and constructor search.
     */
    @NonNull
    private final Map<Type, Supplier<Object>> predefinedCreators = Map.of(
            UUID.class, () -> ""
    );

    @SneakyThrows
    public Object getPrototypeFromType(Object formObject, String fieldName) {

        Type annotatedType = AnnotationUtil.getAnnotatedType(formObject, fieldName).orElseThrow(() -> new RuntimeException("Cannot create prototype for %s.%s item - item is probably not anotated".formatted(formObject.getClass().getSimpleName(), fieldName)));

        if (predefinedCreators.containsKey(annotatedType)) {
            return predefinedCreators.get(annotatedType).get();
        }

        Assert.isInstanceOf(Class.class, annotatedType, "Cannot create prototype for %s.%s item - annotated item type is not a class".formatted(formObject.getClass().getSimpleName(), fieldName));

        Constructor<?> constructor;
        try {
            // getConstructor finds only a public no-argument constructor; checked exceptions from
            // newInstance below are rethrown unchecked through @SneakyThrows.
            constructor = ((Class) annotatedType).getConstructor();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class does not have default constructor, use parameter ‘prototypeBeanName‘ in editor annotation");
        }

        return constructor.newInstance();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object getPrototypeFromBeanName(String prototypeBeanName, Object formObject) {
        var prototypeBean = applicationContext.getBean(prototypeBeanName);
        if (prototypeBean instanceof ValueEditorPrototypeResolver r) {
            return r.resolvePrototype(formObject);
        }
        return prototypeBean;
    }

}
