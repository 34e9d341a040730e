/*
 * Extends springdoc's deprecating converter: after the parent builds a schema, any element
 * carrying ForceUndeprecateSwagger in its context annotations gets its deprecated flag set back to
 * false. Other schemas keep whatever the parent decided.
 */
package cz.sollania.portaro.web.swagger;

import io.swagger.v3.core.converter.AnnotatedType;
import io.swagger.v3.core.converter.ModelConverter;
import io.swagger.v3.core.converter.ModelConverterContext;
import io.swagger.v3.oas.models.media.Schema;

import java.lang.annotation.Annotation;
import java.util.Iterator;
import java.util.stream.Stream;

import org.springdoc.core.converters.SchemaPropertyDeprecatingConverter;

public class SwaggerDeprecatedPropertyCustomizer extends SchemaPropertyDeprecatingConverter {

    @Override
    public Schema<?> resolve(AnnotatedType type, ModelConverterContext context, Iterator<ModelConverter> chain) {
        Schema<?> resolvedSchema = super.resolve(type, context, chain);
        // The override runs after the parent so it has the last word; a null schema is returned
        // unchanged.
        if (resolvedSchema != null && containsUndeprecatingAnnotation(type.getCtxAnnotations())) {
            resolvedSchema.setDeprecated(false);
        }
        return resolvedSchema;
    }

    private static boolean containsUndeprecatingAnnotation(Annotation[] annotations) {
        // A null annotation array counts as not annotated, and only an exact annotation type match
        // counts.
        return annotations != null && Stream.of(annotations)
                .map(Annotation::annotationType)
                .anyMatch(ForceUndeprecateSwagger.class::equals);
    }
}
