package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Získá hodnotu z daného {@link Provider}u, uloží ji daným {@link Saver}em
 * a vrátí výsledek uložení.
 */
@AllArgsConstructor
public class SavingProvider
    implements Provider<@NonNull String> {
    @NonNull
    private final Provider<@NonNull String> provider;
    @NonNull
    private final Saver<String, String> saver;

    @NonNull
    @Override
    public String get() {
        var value = provider.get();
        // The result is whatever the saver returns, not necessarily the fetched value.
        value = saver.save(value);
        return value;
    }
}
