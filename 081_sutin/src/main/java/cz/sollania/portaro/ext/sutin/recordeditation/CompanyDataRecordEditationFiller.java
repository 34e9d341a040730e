/*
 * Writes imported company data into a record editation, field by field, and returns the same
 * editation. The element id and company name are written on every call. Identification numbers,
 * address parts, contact details and the center code and customer are written only when they are
 * non-null. The division and center flags also link a parent company record: the record is found
 * through SutinRecordDataLoader by external id, loaded through recordLoader, and then evicted from
 * recordCache by id. The creators in this package build a new or existing editation first and call
 * fill last.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CenterCode;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CenterCustomer;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress.City;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress.Description;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress.State;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress.Street;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyAddress.ZipCode;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyContact;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyContact.BankAccount;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyContact.Email;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyContact.PhoneNumber;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyContact.Website;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyData;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.CompanyName;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.ElementId;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondCompany.ParentCompany;
import cz.sollania.portaro.ext.sutin.SutinRecordDataLoader;
import cz.sollania.portaro.ext.sutin.businessdatatypes.companies.CompanyRecordData;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CompanyDataRecordEditationFiller implements RecordEditationFiller<CompanyRecordData> {

    @NonNull
    private final RecordEditationHelper recordEditationHelper;

    @NonNull
    private final SutinRecordDataLoader sutinRecordDataLoader;

    /**
     * Loads the parent record by the UUID that the external-id lookup returns, so it can be
     * wrapped in a DetailedRecordValueCommand for the parent-company link.
     */
    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    /**
     * Receives the parent record's id after the link is set, and the cache entry for that id is
     * deleted.
     */
    @NonNull
    private final CacheDeletableById recordCache;

    /**
     * Every set call changes recordEditation in place, so the value returned is the same object
     * that was passed in.
     */
    @Override
    public RecordEditation fill(@NonNull String elementId,
                                @NonNull CompanyRecordData companyRecordData,
                                @NonNull RecordEditation recordEditation,
                                @NonNull Department ctx,
                                @NonNull UserAuthentication currentAuth) {
        // The element id goes into a top-level field rather than a subfield, and it is written
        // first and unconditionally.
        recordEditationHelper.setStringTopFieldValue(elementId, ElementId.TYPE_ID, recordEditation, ctx, currentAuth);

        {
            // Company name
            recordEditationHelper.setStringSubfieldValue(companyRecordData.companyName(), true, CompanyName.TYPE_ID, true, CompanyName.Name.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        {
            // Company data
            if (companyRecordData.companyIdNumber() != null) {
                // Both identification numbers are subfields of the same CompanyData field type. A
                // null number skips its call, so this method does not touch that subfield at all.
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyIdNumber(), true, CompanyData.TYPE_ID, true, CompanyData.CompanyIdNumber.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.taxIdNumber() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.taxIdNumber(), true, CompanyData.TYPE_ID, true, CompanyData.TaxIdNumber.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        {
            // Company address
            if (companyRecordData.companyAddress().street() != null) {
                // companyAddress() is dereferenced without a check, so CompanyRecordData must
                // carry a non-null address object even when every part of it is null. Each
                // non-null part maps to one CompanyAddress subfield, with additionalInformation
                // going to Description.
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyAddress().street(), true, CompanyAddress.TYPE_ID, true, Street.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyAddress().city() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyAddress().city(), true, CompanyAddress.TYPE_ID, true, City.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyAddress().zipCode() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyAddress().zipCode(), true, CompanyAddress.TYPE_ID, true, ZipCode.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyAddress().state() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyAddress().state(), true, CompanyAddress.TYPE_ID, true, State.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyAddress().additionalInformation() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyAddress().additionalInformation(), true, CompanyAddress.TYPE_ID, true, Description.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        {
            // Company contact
            if (companyRecordData.companyContact().phoneNumber() != null) {
                // companyContact() is dereferenced directly as well, so it must be non-null. Each
                // non-null part fills one CompanyContact subfield, with bank going to BankAccount.
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyContact().phoneNumber(), true, CompanyContact.TYPE_ID, true, PhoneNumber.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyContact().email() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyContact().email(), true, CompanyContact.TYPE_ID, true, Email.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyContact().bank() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyContact().bank(), true, CompanyContact.TYPE_ID, true, BankAccount.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.companyContact().website() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.companyContact().website(), true, CompanyContact.TYPE_ID, true, Website.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }
        // A division gets a parent-company link unless the element is that parent itself. For
        // example, elementId "45481" makes isNotCircularLink return false and skips the block,
        // while "12345" passes. If the lookup finds no record, no link is written and nothing
        // fails.
        if (companyRecordData.isDivision() && isNotCircularLink(elementId)) {
            Optional<UUID> sutorGlobalId = sutinRecordDataLoader.getRecordIdByExternalId("45481", "d3");
            if (sutorGlobalId.isPresent()) {
                DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(recordLoader.getById(sutorGlobalId.get()), ctx, currentAuth);
                recordEditationHelper.setRecordIdSubfieldValue(cmd, true, ParentCompany.TYPE_ID, true, ParentCompany.Name.TYPE_ID, recordEditation);
                // The cached entry for the parent is evicted after the link is written, so a later
                // load by this id does not return the cached copy.
                recordCache.deleteFromCacheById(sutorGlobalId.get());
            }
        }
        // A center links to a different parent, which is found the same way. If a record is both a
        // division and a center, both blocks write the ParentCompany Name subfield, and the center
        // block runs second.
        if (companyRecordData.isCenter()) {
            Optional<UUID> orlenGlobal = sutinRecordDataLoader.getRecordIdByExternalId("46955", "d3");

            if (orlenGlobal.isPresent()) {
                DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(recordLoader.getById(orlenGlobal.get()), ctx, currentAuth);
                recordEditationHelper.setRecordIdSubfieldValue(cmd, true, ParentCompany.TYPE_ID, true, ParentCompany.Name.TYPE_ID, recordEditation);
                recordCache.deleteFromCacheById(orlenGlobal.get());
            }
            // Code and customer are written only for centers, and each one is skipped when it is
            // null.
            if (companyRecordData.code() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.code(), true, CenterCode.TYPE_ID, true, CenterCode.Name.TYPE_ID, recordEditation, ctx, currentAuth);
            }
            if (companyRecordData.customer() != null) {
                recordEditationHelper.setStringSubfieldValue(companyRecordData.customer(), true, CenterCustomer.TYPE_ID, true, CenterCustomer.Name.TYPE_ID, recordEditation, ctx, currentAuth);
            }
        }

        return recordEditation;
    }

    // The parent company has external id 45481; a division with this id must not reference itself as its parent.
    private static boolean isNotCircularLink(@NonNull String elementId) {
        return !elementId.equals("45481");
    }

}
