package cz.sollania.portaro.loan.lending.extern;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Resolver based on internal fond id which is resolved from provider.
 */
@RequiredArgsConstructor
public class ProvidedFondIdComparingExternalLoanRecordFondResolver implements ExternalLoanRecordFondResolver {

    @NonNull
    private final Provider<Integer> extResFondIdProvider;

    @Override
    public boolean isExternalRecord(Fond fond) {
        // The fond id is fetched on every call, so a change in the provided value takes effect
        // without rebuilding the resolver.
        Integer extResFondId = extResFondIdProvider.get();
        if (extResFondId == null) {
            // A missing configured id means no fond counts as external.
            return false; // indirectly protecting from NPEs
        }
        return extResFondId.equals(fond.getId());
    }
}
