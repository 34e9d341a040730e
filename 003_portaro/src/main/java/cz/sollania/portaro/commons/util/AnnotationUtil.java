package cz.sollania.portaro.commons.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.AnnotatedParameterizedType;
import java.lang.reflect.AnnotatedType;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

public class AnnotationUtil {

    /**
     * Anotace na třídě objektu, jejích předcích nebo rozhraních.
     */
    public static <A extends Annotation> Optional<A> findClassLevelAnnotation(@NonNull Object object, @NonNull Class<A> annotationType) {
        return Optional.ofNullable(AnnotationUtils.findAnnotation(object.getClass(), annotationType));
    }

    /**
     * Anotace (i jako meta-anotace) na prvku, napr. parametru metody.
     */
    public static <A extends Annotation> Optional<A> findElementAnnotation(@NonNull AnnotatedElement element, @NonNull Class<A> annotationType) {
        return Optional.ofNullable(AnnotationUtils.findAnnotation(element, annotationType));
    }

    /**
     * Anotace (i jako meta-anotace) na poli objektu daneho nazvu, hledanem i v predcich tridy; chybejici pole = empty.
     */
    public static <A extends Annotation> Optional<A> findAnnotation(@NonNull Object object, @NonNull String fieldName, @NonNull Class<A> annotationType) {
        return findField(object, fieldName).map(field -> AnnotationUtils.findAnnotation(field, annotationType));
    }

    /**
     * Se searchInTypeAnnotation hleda jen v type-use anotacich typovych argumentu pole (napr. u {@code List<@TextEditor String>}),
     * jinak na poli samotnem.
     */
    public static <A extends Annotation> Optional<A> findAnnotationIncludingTypeAnnotations(@NonNull Object object, @NonNull String fieldName, @NonNull Class<A> annotationType, boolean searchInTypeAnnotation) {
        if (!searchInTypeAnnotation) {
            return findAnnotation(object, fieldName, annotationType);
        }
        return typeArguments(object, fieldName)
                .flatMap(typeArgument -> Stream.ofNullable(AnnotationUtils.findAnnotation(typeArgument, annotationType)))
                .findFirst();
    }

    public static boolean hasAnnotationIncludingTypeAnnotations(@NonNull Object object, @NonNull String fieldName, @NonNull Class<? extends Annotation> annotationType, boolean searchInTypeAnnotation) {
        return findAnnotationIncludingTypeAnnotations(object, fieldName, annotationType, searchInTypeAnnotation).isPresent();
    }

    /**
     * Typ prvniho typoveho argumentu pole, ktery nese nejakou anotaci (napr. String u {@code List<@TextEditor String>}).
     */
    public static Optional<Type> getAnnotatedType(@NonNull Object object, @NonNull String fieldName) {
        return typeArguments(object, fieldName)
                .filter(typeArgument -> typeArgument.getAnnotations().length > 0)
                .map(AnnotatedType::getType)
                .findFirst();
    }

    private static Optional<Field> findField(Object object, String fieldName) {
        return Optional.ofNullable(ReflectionUtils.findField(object.getClass(), fieldName));
    }

    private static Stream<AnnotatedType> typeArguments(Object object, String fieldName) {
        return findField(object, fieldName)
                .map(Field::getAnnotatedType)
                .filter(AnnotatedParameterizedType.class::isInstance)
                .map(type -> Arrays.stream(((AnnotatedParameterizedType) type).getAnnotatedActualTypeArguments()))
                .orElseGet(Stream::empty);
    }
}
