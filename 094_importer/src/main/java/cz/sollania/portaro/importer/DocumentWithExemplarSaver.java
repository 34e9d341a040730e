/*
 * Brings a record's exemplar count up to the number an import document asks for. It counts the
 * existing exemplars in the current department's subtree that match the document's access number
 * and bar code. It then converts and saves one new exemplar per missing copy and reports how many
 * it tried to add.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.importer.result.ExemplarImportResult;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.view.web.rest.exemplar.ExemplarRequest;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

import static cz.sollania.portaro.exemplar.ExemplarConstants.SearchParams.ACCESS_NUMBER;
import static cz.sollania.portaro.exemplar.ExemplarConstants.SearchParams.BAR_CODE;

@Slf4j
@RequiredArgsConstructor
public class DocumentWithExemplarSaver {

    @NonNull
    private final ImportDocumentWithExemplarToExemplarRequestConverter importDocumentWithExemplarToExemplarRequestConverter;
    @NonNull
    private final ItemCustomizableContextualSearchFunction<Record, Department, Integer> subtreeDepartmentedRecordExemplarsCountResolver;
    @NonNull
    private final Converter<ExemplarRequest, List<Exemplar>> exemplarRequestToExemplarsConverter;
    @NonNull
    private final Saver<EditedExemplar, Exemplar> exemplarSaver;

    public ExemplarImportResult save(
            ImportDocumentWithExemplar importDocument,
            @NonNull Record record,
            Department currentDepartment,
            UserAuthentication currentAuth) {
        // These parameters filter the existing-exemplar count. When the document has neither an
        // access number nor a bar code, no exemplar filter is added.
        final Consumer<MapBackedParams> searchParams = p -> {
            if (importDocument.getAccessNumber() != null) {
                p.set(ACCESS_NUMBER, importDocument.getAccessNumber());
            }
            if (importDocument.getBarCode() != null) {
                p.set(BAR_CODE, importDocument.getBarCode());
            }
        };
        // A document without an exemplar count asks for one copy.
        final Integer exemplarCount = ObjectUtil.firstNotNull(importDocument.getExemplarCount(), 1);
        // Example: 3 requested and 1 found gives 2 to add. If 4 are found, the difference is -1,
        // the loop does not run, and -1 is returned in the result.
        final int exemplarsCountToAdd = exemplarCount - subtreeDepartmentedRecordExemplarsCountResolver.getOn(record, searchParams, currentDepartment);
        for (int i = 0; i < exemplarsCountToAdd; i++) {
            saveExemplar(importDocument, record, currentDepartment, currentAuth);
        }
        return new ExemplarImportResult(importDocument.getAccessNumber(), exemplarsCountToAdd);
    }

    private void saveExemplar(ImportDocumentWithExemplar importDocument, @NonNull Record record,
                              Department currentDepartment, UserAuthentication currentAuth) {
        final ExemplarRequest exemplarRequest = importDocumentWithExemplarToExemplarRequestConverter.fillExemplarRequest(importDocument, record, currentDepartment, currentAuth);
        // The converter must not return null. An empty list means that this copy saves nothing and
        // raises no error.
        final List<Exemplar> exemplars = Objects.requireNonNull(exemplarRequestToExemplarsConverter.convert(exemplarRequest));
        if (!exemplars.isEmpty()) {
            // More than one exemplar from a single request fails with an IllegalStateException
            // that names the record.
            Assert.state(exemplars.size() == 1, String.format("Found multiple exemplars of title %s. Not supported.", record.getName()));
            EditedExemplar editedExemplar = new EditedExemplar(exemplars.get(0), currentDepartment, currentAuth);
            // The new exemplar takes the record's fond before it is saved.
            editedExemplar.setFond(record.getFond());
            exemplarSaver.save(editedExemplar);
        }
    }

}
