/*
 * Converts a SutinCompanyResponse from the external system into an immutable SutinCompany record
 * keyed by the external element id. mapNewCompany is the public entry point; it calls the private
 * mappers, which read companyData, the contact list and the address list, and nests the results as
 * CompanyRecordData with CompanyAddress and CompanyContact. The mappers keep no state, so their
 * order does not matter. mapToLinkedDivisionElementId is evaluated twice, once for the stored id
 * and once for the isDivision flag, and gives the same answer both times for the same input.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.companies;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.SutinContants;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinCompanyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaTyp;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaWithType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Kontakt;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.KontaktTypKat;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

/**
 * recordId is empty when mapNewCompany receives a null recordId, because it is wrapped with
 * Optional.ofNullable.
 */
@Slf4j
public record SutinCompany(@NonNull String id,
                           @NonNull Department division,
                           @Nullable String linkedDivisionElementId,
                           @NonNull Boolean workReportEnabled,
                           Optional<UUID> recordId,
                           @NonNull CompanyRecordData companyRecordData) implements IdentifiedRecord<String> {

    /**
     * Only this exact string turns work reporting on; null, lowercase "a" or any other value maps
     * to false.
     */
    public static final String WORK_REPORT_ENABLED_INDICATOR = "A";

    /**
     * The division is always the calling department ctx and is not taken from the response; the
     * name is logged before any mapping runs.
     */
    public static SutinCompany mapNewCompany(@NonNull SutinCompanyResponse company, @Nullable UUID recordId, Department ctx) {
        log.info("Converting company: {}", company.companyData().name());
        return new SutinCompany(
                company.companyData().elementId(),
                ctx,
                mapToLinkedDivisionElementId(company),
                mapToWorkReportEnabled(company),
                Optional.ofNullable(recordId),
                mapCompanyToRecordData(company)
        );
    }

    @Nullable
    private static String mapToLinkedDivisionElementId(@NonNull SutinCompanyResponse company) {
        // A linked division id sent by the external system wins; only when it is null is the
        // element id looked up in SutinContants.EXPLICIT_DIVISION_RECORD_MAPPING, and null results
        // when neither has a value.
        return Optional.ofNullable(company.companyData().linkedDivisionElementId())
                       .or(() -> Optional.ofNullable(SutinContants.EXPLICIT_DIVISION_RECORD_MAPPING.get(company.companyData().elementId())))
                       .orElse(null);
    }

    private static Boolean mapToWorkReportEnabled(@NonNull SutinCompanyResponse company) {
        if (company.companyData().workReportEnabled() == null) {
            return false;
        }
        return Objects.equals(company.companyData().workReportEnabled(), WORK_REPORT_ENABLED_INDICATOR);
    }

    private static CompanyRecordData mapCompanyToRecordData(@NonNull SutinCompanyResponse company) {
        // The name is trimmed, while isCenter tests the raw code before trimming, and isDivision
        // is also true when the id comes from the fallback mapping.
        return new CompanyRecordData(
                company.companyData().name().trim(),
                mapToLinkedDivisionElementId(company) != null,
                company.companyData().code() != null,
                StringUtil.trimOrLetNull(company.companyData().companyIdNumber()),
                StringUtil.trimOrLetNull(company.companyData().taxIdNumber()),
                StringUtil.trimOrLetNull(company.companyData().code()),
                StringUtil.trimOrLetNull(company.companyData().customer()),
                mapDirectoryAddressToCompanyAddress(company),
                mapDirectoryToCompanyContacts(company)
        );
    }

    private static CompanyContact mapDirectoryToCompanyContacts(@NonNull SutinCompanyResponse company) {
        var bankAccountNumber = StringUtil.trimOrLetNull(getContact(company.contacts(), KontaktTypKat.UCET));
        //Ucet s hodnotou "/" je neplatny, proto se nastavuje jako null
        if (bankAccountNumber != null && bankAccountNumber.equals("/")) bankAccountNumber = null;
        return new CompanyContact(
                StringUtil.trimOrLetNull(getContact(company.contacts(), KontaktTypKat.TELEFON)),
                StringUtil.trimOrLetNull(getContact(company.contacts(), KontaktTypKat.EMAIL)),
                bankAccountNumber,
                StringUtil.trimOrLetNull(getContact(company.contacts(), KontaktTypKat.WEB))
        );
    }

    private static CompanyAddress mapDirectoryAddressToCompanyAddress(@NonNull SutinCompanyResponse company) {
        // The permanent address is the first entry tagged SIDLO, looked up again for each field;
        // its countryId becomes the state text. An empty list or no SIDLO entry gives an address
        // with all five fields null rather than a null object.
        if (!company.addresses().isEmpty() && getPermanentAddress(company.addresses()) != null) {
            return new CompanyAddress(
                    StringUtil.trimOrLetNull(getPermanentAddress(company.addresses()).address().street()),
                    StringUtil.trimOrLetNull(getPermanentAddress(company.addresses()).address().city()),
                    StringUtil.trimOrLetNull(Objects.toString(getPermanentAddress(company.addresses()).address().countryId(), null)),
                    StringUtil.trimOrLetNull(getPermanentAddress(company.addresses()).address().postalCode()),
                    StringUtil.trimOrLetNull(getPermanentAddress(company.addresses()).address().description())
            );
        } else {
            return new CompanyAddress(null, null, null, null, null);
        }
    }

    /**
     * Only the first contact of the requested type counts, so a second phone number, for example,
     * is ignored; null comes back when no contact of that type exists.
     */
    private static String getContact(List<Kontakt> sutinContacts, KontaktTypKat type) {
        return sutinContacts.stream()
                            .filter(kontakt -> kontakt.type().equals(type))
                            .findFirst().map(Kontakt::value).orElse(null);
    }

    private static AdresaWithType getPermanentAddress(List<AdresaWithType> sutinAddresses) {
        // An address may carry several types and qualifies when any of them is SIDLO; list order
        // decides between several qualifying entries.
        return sutinAddresses.stream()
                             .filter(address -> address.addressType().stream().map(AdresaTyp::adresaTyp).anyMatch(AdresaTypKat.SIDLO::equals))
                             .findFirst().orElse(null);
    }
}
