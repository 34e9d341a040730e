/*
 * Assembles all imported data for one worker from a SutinWorkerResponse. fromDto picks the
 * currently active personal record and maps every employee record to JobData and every salary to
 * SalaryData, then indexes both through TimeIndexedWorkerData. It selects the active job and takes
 * that job's division as lastDivisionId. Addresses, e-mails and phone numbers become edit requests
 * tagged EXTERNAL_SUTIN, and username is always null. It throws NoSuchElementException when no
 * personal record is active and NonFatalImportException when no job is active.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.ext.sutin.NonFatalImportException;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinWorkerResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaWithType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.AdresaZemeKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.Kontakt;
import cz.sollania.portaro.ext.sutin.internaldatatypes.contacts.KontaktTypKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PersonDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public record WorkerData(
        @NonNull PersonData personData,
        @NonNull TimeIndexedWorkerData index,
        @NonNull List<WorkCatalogLinkDto> workCatalogLinks,
        @NonNull List<MonthAttendance> monthlyAttendances,
        @NonNull JobData activeJobData,
        @NonNull String lastDivisionId,
        @NullableNotBlank String username,
        List<UserAddressEditationRequest> addresses,
        List<UserEmailEditationRequest> emails,
        List<PhoneNumberEditationRequest> phoneNumbers
) {

    public static WorkerData fromDto(@NonNull SutinWorkerResponse worker, @NonNull SutinDateUtils sutinDateUtils) {
        // The first active PersonDto in the response order wins if several are active.
        final PersonData personData = worker.employeeData().stream()
                .filter(PersonDto::isSutinCurrentActive)
                .map(PersonData::fromPersonDto)
                .findFirst()
                .orElseThrow(() -> new NoSuchElementException("Cannot find valid personal data for %s".formatted(worker)));

        // Every employee record becomes a JobData, inactive ones included, so the time index keeps
        // the full history.
        final List<JobData> jobData = worker.employeeData().stream()
                .map(jobFileDto -> fromJobFileDto(jobFileDto, sutinDateUtils))
                .toList();

        final List<SalaryData> salaryData = worker.salaries().stream()
                .map(salaryDto -> SalaryData.fromMzda(salaryDto, sutinDateUtils))
                .toList();

        final TimeIndexedWorkerData timeIndexedData = TimeIndexedWorkerData.build(
                jobData, salaryData, personData);

        // Called after the index is built, so an import without an active job fails only after the
        // salary warning has been logged.
        final JobData activeJobData = getActiveJobData(jobData);

        return new WorkerData(
                personData,
                timeIndexedData,
                worker.workCatalogLinks(),
                worker.monthlyAttendances().stream()
                        .map(monthDto -> MonthAttendance.fromDto(monthDto, sutinDateUtils))
                        .toList(),
                activeJobData,
                timeIndexedData.findDivisionIdFor(activeJobData),
                null,
                getUserAddressRequests(worker.addresses()),
                getEmailRequests(worker.contacts()),
                getPhoneNumberRequests(worker)
        );
    }

    @NonNull
    private static List<UserEmailEditationRequest> getEmailRequests(List<Kontakt> sutinContact) {
        // Only EMAIL contacts are kept, and each value is cleaned by fixForbiddenCharacters before
        // createValidated sees it.
        return sutinContact.stream()
                .filter(kontakt -> kontakt.type().equals(KontaktTypKat.EMAIL))
                .map(kontakt -> UserEmailEditationRequest.createValidated(
                        fixForbiddenCharacters(kontakt.value()),
                        SourceOfData.EXTERNAL_SUTIN
                ))
                .toList();
    }

    private static String fixForbiddenCharacters(String input) {
        return input.replace('ö', 'o').replace('ü', 'u').replace(' ', 'X');
    }

    @NonNull
    private static List<PhoneNumberEditationRequest> getPhoneNumberRequests(@NonNull SutinWorkerResponse worker) {
        return worker.contacts().stream()
                .filter(kontakt -> kontakt.type().equals(KontaktTypKat.TELEFON))
                // We can have multiple phone numbers in one record
                .flatMap(kontakt -> Arrays.stream(kontakt.value().split(",")))
                .map(String::trim)
                .map(kontakt -> PhoneNumberEditationRequest.createValidated(
                        kontakt,
                        true,
                        SourceOfData.EXTERNAL_SUTIN
                ))
                .toList();
    }

    private static List<UserAddressEditationRequest> getUserAddressRequests(List<AdresaWithType> sutinAddresses) {
        return sutinAddresses.stream()
                .map(addressWithType -> {
                    // The two flags are independent, so one address can be resident, mailing, both
                    // or neither.
                    final boolean isResident = addressWithType.addressType().stream()
                            .anyMatch(adresaTyp -> adresaTyp.adresaTyp().equals(AdresaTypKat.TRVALE_BYDLISTE));
                    final boolean isMailing = addressWithType.addressType().stream()
                            .anyMatch(adresaTyp -> adresaTyp.adresaTyp().equals(AdresaTypKat.DORUCOVACI));
                    final int countryId;

                    // An address with no country id defaults to the CZ_CODE entry; the id is then
                    // resolved through the CODEBOOK to an alpha-2 value for Country.getByAlpha2.
                    if (addressWithType.address().countryId() == null) {
                        countryId = AdresaZemeKat.CZ_CODE.getId();
                    } else {
                        countryId = addressWithType.address().countryId();
                    }

                    return new UserAddressEditationRequest(
                            isResident,
                            isMailing,
                            SourceOfData.EXTERNAL_SUTIN,
                            addressWithType.address().street(),
                            addressWithType.address().city(),
                            Country.getByAlpha2(((AdresaZemeKat) AdresaZemeKat.CODEBOOK.getById(countryId)).getValue()),
                            addressWithType.address().postalCode()
                    );
                })
                .toList();
    }

    /**
     * Clears the superior reference when it points to the person's own element id, so nobody is
     * recorded as their own superior.
     */
    private static JobData fromJobFileDto(@NonNull PersonDto personDto, SutinDateUtils sutinDateUtils) {
        String superiorPerson = personDto.superiorPersonId();

        if (personDto.elementId().equals(superiorPerson)) {
            superiorPerson = null;
        }

        // remap one specific superior person id to another
        if ("62537".equals(superiorPerson)) {
            superiorPerson = "63151";
        }

        // The adjusted superior id is passed separately because the DTO itself is not modified.
        return JobData.fromPracovniPomer(personDto, superiorPerson, sutinDateUtils);
    }


    /**
     * Scans the jobs once. The active job is the last one in list order whose isSutinCurrentActive
     * is true. The latest job is tracked by jobFileValidTo, with a missing end treated as
     * unbounded. For example, jobs ending in March and then January keep March as latest, because
     * January is not after it.
     */
    private static JobData getActiveJobData(List<JobData> jobData) {
        JobData activeJobFile = null;
        JobData lastJobFile = null;

        for (final JobData profession : jobData) {
            if (profession.isSutinCurrentActive()) {
                activeJobFile = profession;
            }

            // Null both before any job is seen and when the current latest job has no end date.
            final LocalDate latestValidityEndDate = ObjectUtil.elvis(lastJobFile, JobData::jobFileValidTo);
            final LocalDate currentValidityEndDate = ObjectUtil.elvis(profession, JobData::jobFileValidTo);

            if (currentValidityEndDate == null) {
                log.warn("Missing end validity information in {}! Using infinity instead.", profession);
            }

            // if we had no last job, this must become the last one
            if (latestValidityEndDate == null) {
                lastJobFile = profession;

                continue;
            }

            // if current validity is before the last one, skip it
            if (currentValidityEndDate != null && !currentValidityEndDate.isAfter(latestValidityEndDate)) {
                continue;
            }

            lastJobFile = profession;
        }

        // The active job is returned even when a later-ending job exists; the latest job serves
        // only the warning below.
        if (activeJobFile == null) {
            throw new NonFatalImportException("Could not find active jobData in %s".formatted(jobData));
        }

        // Make a warning if it is weird that the last job and active are different
        if (lastJobFile.jobFileValidTo() == null ||
                lastJobFile.jobFileValidTo().isAfter(activeJobFile.jobFileValidTo())) {
            log.warn("End validity time of latest jobData is after active jobData but I will still be using " +
                            "active one! Latest: {}, active: {}", lastJobFile, activeJobFile);
        }

        return activeJobFile;
    }

}
