package cz.sollania.portaro.alert;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Gives the alert while the provided value is null or blank; the value is read on every call.
 */
@RequiredArgsConstructor
public class NotEmptyValueCheckingAlertsProvider implements AllValuesProvider<Alert> {

    @NonNull private final Provider<?> valueProvider;
    @NonNull private final Alert alert;

    @Override
    public List<Alert> getAll() {
        Object value = valueProvider.get();
        return value == null || StringUtil.isNullOrBlank(value.toString()) ? List.of(alert) : List.of();
    }
}
