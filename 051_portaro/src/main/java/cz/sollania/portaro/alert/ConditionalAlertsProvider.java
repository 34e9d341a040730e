package cz.sollania.portaro.alert;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;
import java.util.function.BooleanSupplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Gives the alert while the condition holds; the condition is checked on every call.
 */
@RequiredArgsConstructor(staticName = "of")
public class ConditionalAlertsProvider implements AllValuesProvider<Alert> {

    @NonNull private final BooleanSupplier condition;
    @NonNull private final Alert alert;

    @Override
    public List<Alert> getAll() {
        return condition.getAsBoolean() ? List.of(alert) : List.of();
    }
}
