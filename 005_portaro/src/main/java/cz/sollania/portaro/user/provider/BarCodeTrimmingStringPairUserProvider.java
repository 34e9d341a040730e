package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * When the first string is a valid bar code, passes its core (without the check digit) to the
 * delegate; any other first string finds nobody.
 */
@RequiredArgsConstructor
public class BarCodeTrimmingStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final StringPairUserProvider<Department> delegate;
    @NonNull
    private final BarCodeValidator barCodeValidator;

    @Override
    public Optional<? extends User> get(Department ctx, String first, String second) {
        if (first == null || !barCodeValidator.isValid(first)) {
            return Optional.empty();
        }
        return delegate.get(ctx, barCodeValidator.getCore(first), second);
    }
}
