/*
 * Maps an exception to an HTTP status by walking an ordered list of rules built with the fluent
 * with and withUnwrap calls. A static rule returns a fixed status for any instance of its class,
 * while an unwrapping rule hands the exception's cause back to the whole resolver, so wrappers are
 * looked through recursively. When no rule matches, a class-level ResponseStatus annotation on the
 * exception decides, and failing that the result is 500.
 */
package cz.sollania.portaro.web.exception;

import cz.sollania.portaro.commons.util.AnnotationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

import static lombok.AccessLevel.PRIVATE;

public class CompositeExceptionHttpStatusResolver implements ExceptionHttpStatusResolver {

    /**
     * resolve may only be called after supports returned true for the same exception; both
     * implementations throw IllegalStateException otherwise.
     */
    private interface Mapping {

        boolean supports(Throwable e);

        HttpStatus resolve(Throwable e);
    }

    /**
     * Matches subclasses as well, since it tests with isInstance.
     */
    private record StaticMapping<EXC>(@NonNull Class<EXC> clazz, @NonNull HttpStatus status) implements Mapping {

        @Override
        public boolean supports(Throwable e) {
            return clazz.isInstance(e);
        }

        @Override
        public HttpStatus resolve(Throwable e) {
            if (supports(e)) {
                return status;
            }
            throw new IllegalStateException(String.format("Cannot call resolve with unsupported type %s", clazz));
        }
    }

    @RequiredArgsConstructor
    @Getter
    @ToString
    @EqualsAndHashCode
    @FieldDefaults(level = PRIVATE, makeFinal = true)
    private final class UnwrappingMapping<EXC extends Throwable> implements Mapping {

        @NonNull
        Class<EXC> clazz;

        @Override
        public boolean supports(Throwable e) {
            // A wrapper is skipped when its cause has the same class, so the recursion through
            // resolve stops at such a chain, and an exception without a cause is left to later
            // rules, the annotation and then 500.
            return clazz.isInstance(e) && e.getCause() != null && !clazz.isInstance(e.getCause());
        }

        @Override
        public HttpStatus resolve(Throwable e) {
            if (supports(e)) {
                // Calls the outer resolver, so the cause is matched against every rule again from
                // the start of the list.
                return CompositeExceptionHttpStatusResolver.this.resolve(e.getCause());
            }
            throw new IllegalStateException(String.format("Cannot call resolve on %s unsupported type %s", e, clazz));
        }
    }

    /**
     * Registration order matters: the first supporting rule wins even if a later rule is more
     * specific.
     */
    @NonNull
    List<Mapping> mapping = new ArrayList<>();

    public CompositeExceptionHttpStatusResolver with(Class<? extends Exception> clazz, HttpStatus status) {
        mapping.add(new StaticMapping<>(clazz, status));
        return this;
    }

    public <EXC extends Throwable> CompositeExceptionHttpStatusResolver withUnwrap(Class<? extends Throwable> clazz) {
        mapping.add(new UnwrappingMapping<>(clazz));
        return this;
    }

    @Override
    public HttpStatus resolve(Throwable e) {
        // The stream is lazy, so only the first supporting rule is resolved; for example, with
        // withUnwrap(X) then with(IOException, NOT_FOUND), an X wrapping an IOException resolves
        // its cause and yields 404.
        return mapping.stream()
                .filter(mapping -> mapping.supports(e))
                .map(mapping -> mapping.resolve(e))
                .findFirst()
                .or(() -> resolveByAnnotation(e))
                .orElse(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Empty when AnnotationUtil finds no ResponseStatus for the exception's class.
     */
    public Optional<HttpStatus> resolveByAnnotation(Throwable e) {
        return AnnotationUtil.findClassLevelAnnotation(e, ResponseStatus.class)
                .map(ResponseStatus::value);
    }
}
