/*
 * Builds a string by calling an ordered list of string providers and joining their results, with
 * an optional delimiter between parts. The factories cover a static prefix, a static suffix, a
 * provided middle between static ends, or any list of providers. Each get call invokes every
 * provider again, so the result follows their current values.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ChainingStringProvider implements Provider<@NonNull String> {

    @NonNull
    private final List<Provider<@NonNull String>> providers;

    /**
     * Empty by default, so parts are joined with nothing between them.
     */
    private String delimiter = "";

    public static ChainingStringProvider ofFixedPrefix(
            @NonNull String prefix,
            Provider<@NonNull String> suffixProvider) {
        return new ChainingStringProvider(List.of(
                StaticProvider.of(prefix),
                suffixProvider
        ));
    }

    public static ChainingStringProvider ofFixedSuffix(
            Provider<@NonNull String> prefixProvider,
            @NonNull String suffix) {
        return new ChainingStringProvider(List.of(
                prefixProvider,
                StaticProvider.of(suffix)
        ));
    }

    public static ChainingStringProvider ofProvidedInfix(
            String prefix, 
            Provider<String> infixProvider, 
            String suffix) {
        return new ChainingStringProvider(List.of(
                StaticProvider.of(prefix),
                infixProvider,
                StaticProvider.of(suffix)
        ));
    }
    
    @SafeVarargs
    public static ChainingStringProvider of(Provider<String>... providers) {
        return new ChainingStringProvider(List.of(providers));
    }
    
    /**
     * Changes the delimiter on this same instance and returns it, e.g. of(a, b).delimitedBy("/")
     * yields "x/y" when a gives "x" and b gives "y".
     */
    public ChainingStringProvider delimitedBy(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    @Override
    public String get() {
        // joining puts the delimiter only between parts, so prefix "p", infix "m" and suffix "s"
        // with "-" give "p-m-s", with no leading or trailing delimiter.
        return providers.stream()
                .map(Provider::get)
                .collect(Collectors.joining(delimiter));
    }
}
