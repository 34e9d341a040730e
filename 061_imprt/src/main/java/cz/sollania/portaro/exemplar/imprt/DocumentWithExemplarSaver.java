/*
 * Tops up the exemplars of one record until the number matching the imported access number and
 * barcode reaches the requested count. It counts the matching exemplars under the given department
 * subtree and takes the shortfall. For each missing exemplar it builds a request, converts it to
 * exemplar objects and saves the single result. The returned result reports the planned number to
 * add alongside the exemplars that were actually saved.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.imprt.result.ExemplarImportResult;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"importDocumentWithExemplarToExemplarRequestConverter", "subtreeDepartmentedRecordExemplarsCountResolver", "exemplarRequestToExemplarsConverter", "exemplarSaver"}))
public class DocumentWithExemplarSaver {

    @NonNull
    private final ImportDocumentWithExemplarToExemplarRequestConverter importDocumentWithExemplarToExemplarRequestConverter;
    @NonNull
    private final ItemCustomizableContextualSearchFunction<Record, Department, Integer> subtreeDepartmentedRecordExemplarsCountResolver;
    @NonNull
    private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    @NonNull
    private final Saver<EditedExemplar, Exemplar> exemplarSaver;


    public ExemplarImportResult save(ImportDocumentWithExemplar importDocument, @NonNull Record record, @NonNull Department department, @Nullable Location location, Department ctx, UserAuthentication currentAuth) {

        // Each identifier filter is set only when its value is non-null. If both are null, the
        // count is limited only by record and department.
        Consumer<MapBackedParams> searchParams = params -> {
            if (importDocument.exemplar().accessNumber() != null) {
                params.set(ExemplarConstants.SearchParams.ACCESS_NUMBER, importDocument.exemplar().accessNumber());
            }
            if (importDocument.exemplar().barCode() != null) {
                params.set(ExemplarConstants.SearchParams.BAR_CODE, importDocument.exemplar().barCode());
            }
        };

        // A missing exemplarCount means one exemplar is wanted.
        Integer exemplarCount = ObjectUtil.firstNotNull(importDocument.exemplarCount(), 1);
        // For example, a requested count of 3 with 1 matching exemplar gives 2 to add. When the
        // existing count is equal or higher, the result is zero or below, and the range below
        // yields nothing.
        int exemplarsCountToAdd = exemplarCount - subtreeDepartmentedRecordExemplarsCountResolver.getOn(record, searchParams, ctx);

        // Every iteration builds and saves its own request. Iterations that convert to no exemplar
        // are dropped, so the list can be shorter than exemplarsCountToAdd.
        var exemplars = IntStream.range(0, exemplarsCountToAdd)
                .mapToObj(i -> saveExemplar(importDocument, record, department, location, ctx, currentAuth))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();

        // The third value is the planned count, not the size of the saved list.
        return new ExemplarImportResult(importDocument.exemplar().accessNumber(), exemplars, exemplarsCountToAdd);
    }

    // Returns empty when the converter produces no exemplar. Saves and returns the exemplar when
    // it produces exactly one.
    private Optional<Exemplar> saveExemplar(ImportDocumentWithExemplar importDocument, @NonNull Record record, @NonNull Department department, @Nullable Location location, Department ctx, UserAuthentication currentAuth) {

        ExemplarRequest exemplarRequest = importDocumentWithExemplarToExemplarRequestConverter.fillExemplarRequest(
                importDocument, record, department, location, ctx, currentAuth
        );

        // A null conversion result fails here with a NullPointerException instead of being treated
        // as empty.
        List<Exemplar> exemplars = Objects.requireNonNull(exemplarRequestToExemplarsConverter.convert(exemplarRequest));

        if (!exemplars.isEmpty()) {
            // More than one converted exemplar throws IllegalStateException. That aborts the whole
            // import loop in the caller.
            Assert.state(exemplars.size() == 1, () -> String.format("Found multiple exemplars of title %s. Not supported.", record.getName()));
            var editedExemplar = new EditedExemplar(exemplars.getFirst(), ctx, currentAuth);
            // The fond is copied from the record, and the modification time is set to now before
            // saving.
            editedExemplar.setFond(record.getFond());
            editedExemplar.setLastModificationDate(Instant.now());
            Exemplar save = exemplarSaver.save(editedExemplar);
            return Optional.of(save);
        }

        return Optional.empty();
    }
}
