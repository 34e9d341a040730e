package cz.sollania.portaro.commons.util;

import java.lang.annotation.Annotation;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.annotation.AnnotationUtils;

public class AnnotationUtil {

    /**
     * Anotace na třídě objektu, jejích předcích nebo rozhraních.
     */
    public static <A extends Annotation> Optional<A> findClassLevelAnnotation(@NonNull Object object, @NonNull Class<A> annotationType) {
        return Optional.ofNullable(AnnotationUtils.findAnnotation(object.getClass(), annotationType));
    }
}
