package cz.sollania.portaro.exemplar.acquisitionway;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

import org.jspecify.annotations.Nullable;

/**
 * Acquisition way codebook; the default is the department setting of the first given department,
 * or the fallback default (first way in order) when no department is given or the setting is
 * empty.
 */
@RequiredArgsConstructor
public class CodebookDelegatingAcquisitionWayLoader implements AcquisitionWayLoader {

    @NonNull @Delegate private final Codebook<AcquisitionWay, String> codebook;
    @NonNull private final ContextualProvider<Department, @Nullable String> defaultAcquisitionWayIdProvider;
    @NonNull private final Provider<@NonNull AcquisitionWay> fallbackDefaultProvider;

    @Override
    public AcquisitionWay getDefault(@NonNull List<Department> departments) {
        String id = departments.isEmpty() ? null : defaultAcquisitionWayIdProvider.getOn(departments.getFirst());
        return id != null && !id.isBlank() ? codebook.getById(id) : fallbackDefaultProvider.get();
    }
}
