/*
 * Builds the optional item fields that an NCIP response reports about one exemplar, filling only
 * the field types the caller asked for. Each requested type value selects a converter or loader:
 * item and bibliographic descriptions, the location, or one of three fields derived from the
 * exemplar's availability for the given user, department and authentication. That availability is
 * computed at most once per call and shared by those three cases.
 */
package cz.sollania.portaro.ncip.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityRequest;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.ncip.XmlUtil;
import cz.sollania.portaro.ncip.impl.convert.BuildingToNcipLocationConverter;
import cz.sollania.portaro.ncip.schema.BibliographicDescription;
import cz.sollania.portaro.ncip.schema.ItemDescription;
import cz.sollania.portaro.ncip.schema.ItemOptionalFields;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class ItemOptionalFieldsLoader {

    @NonNull
    private final ByIdLoadable<Record, UUID> detailedDocumentLoader;
    @NonNull
    private final ExemplarAvailabilityService exemplarAvailabilityService;
    @NonNull
    private final Converter<cz.sollania.portaro.record.Record, BibliographicDescription> documentToBibliographicDescriptionConverter;
    @NonNull
    private final Converter<Exemplar, ItemDescription> exemplarToNcipItemDescriptionConverter;
    @NonNull
    private final BuildingToNcipLocationConverter buildingToNcipLocationConverter;
    @NonNull
    private final Converter<AppserverDataBackedExemplarAvailability, SchemeValuePair> exemplarAvailabilityToNcipItemUseRestrictionTypeConverter;
    @NonNull
    private final Converter<AppserverDataBackedExemplarAvailability, SchemeValuePair> exemplarAvailabilityToNcipCirculationStatusConverter;

    public ItemOptionalFields getItemOptionalFields (@NonNull Exemplar exemplar, @NonNull User user, 
            @NonNull UserAuthentication auth, @NonNull Department currentDepartment, @NonNull Locale locale, 
            @NonNull List<SchemeValuePair> requestedOptionalTypes) {
        // With an empty list of requested types this object is returned with nothing filled in.
        ItemOptionalFields fields = new ItemOptionalFields();
        AppserverDataBackedExemplarAvailability ea = null; // loaded lazily, only when needed
        // Type values with no matching case are ignored, and a repeated type is handled again:
        // list fields such as location gain another entry while set fields are overwritten.
        for (SchemeValuePair requestedType : requestedOptionalTypes) {
            switch (requestedType.getValue()) {
                case "Item Description":
                    fields.setItemDescription(exemplarToNcipItemDescriptionConverter.convert(exemplar));
                    break;
                case "Bibliographic Description":
                    // The record is loaded by the exemplar's record ID each time this type is
                    // requested.
                    Record document = detailedDocumentLoader.getById(exemplar.getRecordId());
                    fields.setBibliographicDescription(documentToBibliographicDescriptionConverter.convert(document));
                    break;
                case "Location":
                    // The location converter gets both the exemplar's own department and the
                    // department of the request, plus the locale.
                    fields.getLocation().add(buildingToNcipLocationConverter.convert(exemplar.getDepartment(), currentDepartment, locale));
                    break;
                case "Item Use Restriction Type":
                    // Whichever of the three availability cases comes first performs the lookup;
                    // the later ones reuse ea.
                    if (ea == null) {
                         ea = exemplarAvailabilityService.getExemplarAvailability(
                            new ExemplarAvailabilityRequest(exemplar, user, currentDepartment, auth));
                    }
                    fields.getItemUseRestrictionType().add(exemplarAvailabilityToNcipItemUseRestrictionTypeConverter.convert(ea));
                    break;
                case "Circulation Status":
                    if (ea == null) {
                        ea = exemplarAvailabilityService.getExemplarAvailability(
                           new ExemplarAvailabilityRequest(exemplar, user, currentDepartment, auth));
                   }
                    fields.setCirculationStatus(exemplarAvailabilityToNcipCirculationStatusConverter.convert(ea));
                    // A due date is added only for a lent exemplar with a known return date;
                    // otherwise DateDue stays unset.
                    if (ea.isLent() && ea.getLentToDate() != null) {
                        fields.setDateDue(XmlUtil.toXmlGregorianCalendar(ea.getLentToDate()));
                    }
                    break;
                case "Hold Queue Length":
                    if (ea == null) {
                        ea = exemplarAvailabilityService.getExemplarAvailability(
                           new ExemplarAvailabilityRequest(exemplar, user, currentDepartment, auth));
                   }
                   // The queue length is derived from the lent flag alone: a lent exemplar reports
                   // 1, any other 0.
                   fields.setHoldQueueLength(XmlUtil.toBigInteger(ea.isLent() ? 1 : 0));
                   break;
            }
        }
        return fields;
    }
    
}
