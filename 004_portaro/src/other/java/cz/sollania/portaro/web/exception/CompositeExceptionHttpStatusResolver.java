/*
 * Maps an exception to an HTTP status in three steps: registered mappings in order, then a
 * ResponseStatus annotation found through AnnotationUtil, then 500. Static mappings give a fixed
 * status per class. Unwrapping mappings resolve the cause again through the whole resolver, so a
 * chain of wrappers is peeled one level per call.
 */
package cz.sollania.portaro.web.exception;

import cz.sollania.portaro.commons.util.AnnotationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

public class CompositeExceptionHttpStatusResolver implements ExceptionHttpStatusResolver {

  @NonNull
  List<Mapping> mapping = new ArrayList<>();


  public CompositeExceptionHttpStatusResolver with(Class<? extends Exception> clazz, HttpStatus status) {
    mapping.add(new StaticMapping<>(clazz, status));
    return this;
  }

  public <EXC extends Throwable>  CompositeExceptionHttpStatusResolver withUnwrap(Class<? extends Throwable> clazz) {
    mapping.add(new UnwrappingMapping<>(clazz));
    return this;
  }

  @Override
  public HttpStatus resolve(Throwable e) {

    // The first supporting mapping wins, so register specific classes before broader ones. An
    // annotation never overrides a matching mapping.
    return mapping.stream().filter(mapping -> mapping.supports(e))
            .map(mapping -> mapping.resolve(e))
            .findFirst()
            .or(() -> resolveByAnnotation(e))
            .orElse(HttpStatus.INTERNAL_SERVER_ERROR);

  }

  public Optional<HttpStatus> resolveByAnnotation(Throwable e) {
    return AnnotationUtil.findClassLevelAnnotation(e, ResponseStatus.class)
            .map(ResponseStatus::value);
  }

  private interface Mapping {
    boolean supports(Throwable e);
    HttpStatus resolve(Throwable e);
  }

  @Value
  private static class StaticMapping<EXC> implements Mapping {
    @NonNull
    Class<EXC> clazz;
    @NonNull
    HttpStatus status;

    @Override
    public boolean supports(Throwable e) {
      return clazz.isInstance(e);
    }

    /**
     * Callers must check supports first; an unsupported exception raises IllegalStateException.
     */
    @Override
    public HttpStatus resolve(Throwable e) {
      if(supports(e)){
        return status;
      }
      throw new IllegalStateException(String.format("Cannot call resolve with unsupported type %s", clazz));
    }
  }

  // Resolves the status of a wrapping exception by the status of its cause
  @Value
  private class UnwrappingMapping<EXC extends Throwable> implements Mapping {

    @NonNull
    Class<EXC> clazz;

    @Override
    public boolean supports(Throwable e) {
      // A cause of the same class is not unwrapped. E.g. with with(IOException, NOT_FOUND) and
      // withUnwrap(RuntimeException), a RuntimeException caused by an IOException resolves to 404.
      // One caused by an IllegalArgumentException is unsupported, since that cause is itself a
      // RuntimeException.
      return clazz.isInstance(e) && e.getCause() != null && !clazz.isInstance(e.getCause());
    }

    @Override
    public HttpStatus resolve(Throwable e) {

      if(supports(e)){
        return CompositeExceptionHttpStatusResolver.this.resolve(e.getCause());
      }

      throw new IllegalStateException(String.format("Cannot call resolve on %s unsupported type %s", e, clazz));
    }
  }

}
