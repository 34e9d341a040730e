package cz.sollania.portaro.resourcesupdate;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the update registered for the product name that the database reports (compared by
 * prefix, e.g. "Firebird 2.5"), or the default update when none matches. The name is read when
 * the step runs.
 */
@RequiredArgsConstructor
public class DatabaseNameDependentUpdate implements Runnable {

    @NonNull
    private final Supplier<@NonNull String> databaseProductNameProvider;

    @NonNull
    private final Runnable defaultUpdate;

    private final Map<String, Runnable> updatesByProductName = new LinkedHashMap<>();

    public DatabaseNameDependentUpdate with(@NonNull String productName, @NonNull Runnable update) {
        updatesByProductName.put(productName, update);
        return this;
    }

    @Override
    public void run() {
        String productName = databaseProductNameProvider.get();
        updatesByProductName.entrySet().stream()
                .filter(entry -> productName.startsWith(entry.getKey()))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(defaultUpdate)
                .run();
    }
}
