/*
 * Picks a response object for a thrown exception by trying resolvers registered per exception
 * class, then falling back to one catch-all resolver. Every builder method adds to one
 * insertion-ordered map and returns this, so calls can be chained. resolve walks that map in
 * registration order and takes the first matching resolver that yields a value. Later resolvers
 * are not called once one has answered, because the stream is lazy.
 */
package cz.sollania.portaro.web.exception;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeExceptionObjectResolver<RESP> implements ExceptionObjectResolver<Throwable> {

  @NonNull
  private final LinkedHashMap<Class<?>, ExceptionObjectResolver<Throwable>> mapping = new LinkedHashMap<>();
  @NonNull
  private ExceptionObjectResolver<Throwable> fallback = (e, request) -> Optional.empty();

  public <EXC extends Throwable> CompositeExceptionObjectResolver<RESP> with(Class<EXC> clazz, ExceptionObjectResolver<EXC> resolver) {
    // The unchecked cast holds because resolve only calls this resolver for instances of clazz.
    // Registering the same class again replaces its resolver but keeps its first position in the
    // map.
    mapping.put(clazz, (ExceptionObjectResolver<Throwable>) resolver);
    return this;
  }

  public <EXC extends Throwable> CompositeExceptionObjectResolver<RESP> withNonOptional(Class<EXC> clazz, Function<EXC, ?> resolver) {
    // A null result becomes empty, so matching moves on to later entries or the fallback.
    mapping.put(clazz, (e, request) -> Optional.ofNullable(((Function) resolver).apply(e)));
    return this;
  }

  public <EXC extends Throwable> CompositeExceptionObjectResolver<RESP> withStatic(Class<EXC> clazz, Object responseObject) {
    mapping.put(clazz, (e, request)  -> Optional.ofNullable(responseObject));
    return this;
  }

  public CompositeExceptionObjectResolver<RESP> withFallback(ExceptionObjectResolver<Throwable> resolver){
    fallback = resolver;
    return this;
  }

  @Override
  public Optional<?> resolve(Throwable e, HttpServletRequest request) {
    var res = mapping.entrySet().stream()
            .filter(exceptionResolverEntry -> exceptionResolverEntry.getKey().isInstance(e))
            .map(Map.Entry::getValue)
            .map(resolver -> resolver.resolve(e, request))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .findFirst();

    if(res.isPresent()){
      return res;
    }

    return fallback.resolve(e, request);
  }
}
