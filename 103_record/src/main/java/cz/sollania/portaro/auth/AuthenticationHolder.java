package cz.sollania.portaro.auth;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Drzi prihlaseni aktualniho vlakna (pozadavku).
 */
public interface AuthenticationHolder {

    /**
     * Zda je ve vlakne nejake prihlaseni.
     */
    boolean isPresent();

    UserAuthentication getCurrentAuth();

    /**
     * Provede akci v jinem vlakne (z executoru) s danym prihlasenim; prihlaseni volajiciho vlakna
     * se nezmeni.
     */
    <T> CompletableFuture<T> asyncAuthenticated(UserAuthentication authentication, Executor executor, Supplier<T> action);
}
