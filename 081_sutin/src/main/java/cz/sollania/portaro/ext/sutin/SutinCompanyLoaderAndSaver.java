/*
 * Synchronises company records with the company directory loaded for a fixed department.
 * syncCompaniesWithSutin checks that the calling context is allowed, loads the directory, and maps
 * each entry to a company that carries the id of any record already stored under its element id.
 * It then drops entries linked to a division, builds an editation per remaining company, and
 * publishes or saves each one, all inside one transaction. getCustomCompanies builds directory
 * entries from departments whose sync id is on a fixed list.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.ext.sutin.businessdatatypes.companies.SutinCompany;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinCompanyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.companies.Spolecnost;
import cz.sollania.portaro.ext.sutin.recordeditation.CompanyRecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.transaction.annotation.Transactional;

import static cz.sollania.portaro.ext.sutin.SutinContants.DEPARTMENT_ID_FOR_COMPANY_DIRECTORY;
import static cz.sollania.portaro.ext.sutin.SutinContants.ELEMENT_ID_FIELD_CODE;
import static cz.sollania.portaro.ext.sutin.SutinContants.EXPLICIT_DIVISION_SYNC_ID_WITH_NEW_RECORD;

@Slf4j
@RequiredArgsConstructor
public class SutinCompanyLoaderAndSaver {

    // Repository

    @NonNull
    private final SutinDataLoader databaseLoader;

    /**
     * Resolves an external id stored in a given record field to the UUID of an existing record,
     * which decides between editing and creating.
     */
    @NonNull
    private final SutinRecordDataLoader sutinRecordDataLoader;

    /**
     * Builds record editations for either a new or an existing company record.
     */
    @NonNull
    private final CompanyRecordEditationCreator companyRecordEditationCreator;

    // Department

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @NonNull
    private final AllValuesProvider<Department> departmentLoader;

    @NonNull
    private final Saver<Department, DepartmentEntity> departmentSaver;

    // Config

    @NonNull
    private final CustomSettingLoader customSettingLoader;

    @NonNull
    private final Saver<CustomSetting<String>, ?> customSettingSaver;

    @Transactional
    public void syncCompaniesWithSutin(Department ctx, UserAuthentication currentAuth) {
        Department department = departmentAccessor.getById(DEPARTMENT_ID_FOR_COMPANY_DIRECTORY);
        // The directory department is passed together with its parent chains, so ctx must be that
        // department or appear in its chain; any other context gets an IllegalStateException
        // naming both departments.
        if (!departmentAccessor.getTheseAndParentChains(List.of(department)).contains(ctx))
            throw new IllegalStateException("Cannot call synchronization function in current context (%s), worst context should be (%s)".formatted(ctx.getName(), department.getName()));

        // The directory is loaded for the fixed department, not for ctx.
        List<SutinCompanyResponse> directory = databaseLoader.loadSutinCompanies(department);

        // The existing-record lookup runs for every directory entry, including entries the
        // division filter drops afterwards; a missing record becomes a null id.
        List<SutinCompany> allSutinCompaniesWithoutDivisions = ListUtil.convertStrict(directory, response -> SutinCompany.mapNewCompany(response,
                tryToFindRecordIdOfExistingRecordByElementId(response).orElse(null),
                department))
                .stream()
                .filter(filterDivision())
                .toList();

        List<RecordEditationWithMetadata> recordEditations = ListUtil.convertStrict(allSutinCompaniesWithoutDivisions, company -> {
            // A present record id means a record with this element id already exists, so it is
            // edited; otherwise a new record is created with the same department list, context and
            // authentication.
            if (company.recordId().isPresent()) {
                return new RecordEditationWithMetadata(
                        companyRecordEditationCreator.ofExistingRecord(company, List.of(department), ctx, currentAuth),
                        company.linkedDivisionElementId(),
                        company.workReportEnabled()
                );
            } else {
                return new RecordEditationWithMetadata(
                        companyRecordEditationCreator.ofNewRecord(company, List.of(department), ctx, currentAuth),
                        company.linkedDivisionElementId(),
                        company.workReportEnabled()
                );
            }
        });

        recordEditations.stream()
                .map(RecordEditationWithMetadata::recordEditation)
                .forEach(recordEditation -> {

                    // Drafts, such as newly created records, are published; other editations are
                    // written only when modified, so an unchanged existing company causes no save.
                    if (recordEditation.isDraft()) {
                        recordEditation.publish(ctx, currentAuth);
                    } else {
                        recordEditation.saveIfModified(ctx, currentAuth);
                    }

                    log.info("Company: {} was saved.", recordEditation.getRecord());
                });
    }

    @NonNull
    private static Predicate<SutinCompany> filterDivision() {
        // Keeps only companies with no linked division; for example, an entry whose
        // linkedDivisionElementId is "42" is dropped, while one with null stays.
        return company -> company.linkedDivisionElementId() == null;
    }

    @NonNull
    private List<SutinCompanyResponse> getCustomCompanies() {
        // Builds one directory entry per department whose sync id is in
        // EXPLICIT_DIVISION_SYNC_ID_WITH_NEW_RECORD; for sync id 39 the element id becomes
        // custom-39, the department name is copied, and the sync id goes in as the sixth argument,
        // with the other fields null and both lists empty.
        return departmentLoader.getAll()
                .stream()
                .filter(companyDepartment -> EXPLICIT_DIVISION_SYNC_ID_WITH_NEW_RECORD.contains(companyDepartment.getSyncId()))
                .map(companyDepartment -> {
                    var company = new Spolecnost("custom-" + companyDepartment.getSyncId(),
                            companyDepartment.getName(),
                            null,
                            null,
                            null,
                            companyDepartment.getSyncId(),
                            null,
                            null,
                            null);

                    return new SutinCompanyResponse(company, List.of(), List.of());
                })
                .toList();
    }

    private Optional<UUID> tryToFindRecordIdOfExistingRecordByElementId(SutinCompanyResponse company) {
        // Searches records by the company's element id in the field with code
        // ELEMENT_ID_FIELD_CODE; the result is empty when no record matches.
        return sutinRecordDataLoader.getRecordIdByExternalId(company.companyData().elementId(), ELEMENT_ID_FIELD_CODE);
    }

    /**
     * Keeps each editation together with the nullable division element id and the work report flag
     * of the company it was built from.
     */
    record RecordEditationWithMetadata(
            @NonNull RecordEditation recordEditation,
            @Nullable String linkedDivisionElementId,
            @NonNull Boolean workReportEnabled
    )
    { }
}
