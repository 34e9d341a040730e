/*
 * Builds a text for a user by trying registered generators in ascending priority. Each generator
 * is tied to a user class and is skipped for users not of that class. Every add re-sorts the list,
 * so generate only walks it in order and stops at the first non-blank text.
 */
package cz.sollania.portaro.user;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Tvori textovou reprezentaci uzivatele (napr. jmeno). Generatory se zkousi podle priority (nejnizsi
 * cislo prvni); pouzije se prvni, ktery se hodi na typ uzivatele a vrati neprazdny text.
 */
public class UserStringGenerator {

    /**
     * Kept sorted by priority; equal priorities keep insertion order because List.sort is stable.
     */
    private final List<PrioritizedGenerator<?>> generators = new ArrayList<>();

    public <T> UserStringGenerator addCustomGeneratorForType(int priority, @NonNull Class<T> userType, @NonNull Function<? super T, @Nullable String> generator) {
        generators.add(new PrioritizedGenerator<>(priority, userType, generator));
        // Sorting after each add means adding priority 5 after priority 10 puts the 5 first.
        generators.sort(Comparator.comparingInt(PrioritizedGenerator::priority));
        return this;
    }

    public String generate(@NonNull BasicUser user) {
        for (PrioritizedGenerator<?> generator : generators) {
            String generated = generator.tryGenerate(user);
            if (generated != null && !generated.isBlank()) {
                return generated;
            }
        }
        // Reached when the list is empty, when no generator fits the user class, or when every
        // fitting one returned null or blank text.
        throw new IllegalStateException("No generator produced a string for user %s".formatted(user));
    }

    private record PrioritizedGenerator<T>(int priority, @NonNull Class<T> userType, @NonNull Function<? super T, @Nullable String> generator) {

        @Nullable String tryGenerate(@NonNull BasicUser user) {
            // isInstance guards the cast, so a generator never gets a user of another class; a
            // class that does not match yields null, which generate treats like a blank result.
            return userType.isInstance(user) ? generator.apply(userType.cast(user)) : null;
        }
    }
}
