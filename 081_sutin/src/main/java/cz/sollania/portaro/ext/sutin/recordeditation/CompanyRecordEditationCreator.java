/*
 * Builds a record editation for an imported company, either as a new record or over an existing
 * one, and hands it to CompanyDataRecordEditationFiller to write the company data. Both paths
 * choose the fond with getFond, build the editation through RecordEditationFactory with the
 * holding departments, and end with the same fill call keyed by the company's id. For an existing
 * record the fond is reassigned from the current data before filling, so a company whose kind has
 * changed moves to the matching fond.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.businessdatatypes.companies.SutinCompany;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@AllArgsConstructor
public class CompanyRecordEditationCreator implements RecordEditationCreator<SutinCompany> {

    @NonNull
    private final CompanyDataRecordEditationFiller companyDataRecordEditationFiller;

    /**
     * Declared as possibly yielding null, unlike the company and center providers, which are
     * declared non-null.
     */
    @NonNull
    private final Provider<@Nullable Fond> departmentFondProvider;

    @NonNull
    private final Provider<@NonNull Fond> companyFondProvider;

    @NonNull
    private final Provider<@NonNull Fond> centerFondProvider;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @Override
    public RecordEditation ofNewRecord(@NonNull SutinCompany company, @NonNull List<Department> holdingDepartments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // A new record is created directly in the fond chosen from the company's current data.
        Fond fond = getFond(company);

        RecordEditation recordEditation = recordEditationFactory
                .withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(fond)
                .build(currentAuth);

        return companyDataRecordEditationFiller.fill(company.id(), company.companyRecordData(), recordEditation, ctx, currentAuth);
    }

    /**
     * Checks run in a fixed order. A non-null linked division element id wins over the center
     * flag, so a company with both set gets the department fond. Only a company with neither gets
     * the company fond.
     */
    private Fond getFond(@NonNull SutinCompany company) {
        Fond fond;
        if (company.linkedDivisionElementId() != null) {
            fond = departmentFondProvider.get();
        }
        else if (company.companyRecordData().isCenter()) {
            fond = centerFondProvider.get();
        }
        else {
            fond = companyFondProvider.get();
        }
        return fond;
    }

    @Override
    public RecordEditation ofExistingRecord(@NonNull SutinCompany company, @NonNull List<Department> holdingDepartments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // This path requires company.recordId() to hold the id of a stored record, which is loaded
        // through recordLoader and wrapped as it is.
        RecordEditation recordEditation = recordEditationFactory
                .withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(recordLoader.getById(company.recordId().get()))
                .build(currentAuth);
        // Reapplies getFond to the loaded record before filling. For example, a record whose data
        // now has isCenter true and no linked division element id is moved to the center fond, and
        // then fill writes the center code and customer.
        recordEditation.changeFond(getFond(company));
        return companyDataRecordEditationFiller.fill(company.id(), company.companyRecordData(), recordEditation, ctx, currentAuth);
    }

}
