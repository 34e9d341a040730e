/*
 * Synchronises property records with property data loaded from Sutin. syncPropertyWithSutin is the
 * public entry point and is marked @Transactional. It checks the calling context against
 * department 1 and loads the raw rows. It maps each row through SutinPropertyMapper and builds a
 * record editation on the existing record or on a new one. Each editation is then published or
 * saved. After that, its work catalog links are matched to the link records that already target
 * the property record, and are updated or created.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.erp.LinkedRecordSearchLoader;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.imprt.DocumentWithExemplarSaver;
import cz.sollania.portaro.exemplar.imprt.ImportDocumentWithExemplar;
import cz.sollania.portaro.exemplar.imprt.ImportExemplar;
import cz.sollania.portaro.ext.sutin.businessdatatypes.property.SutinProperty;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinPropertyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.WorkCatalogIdMapping;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyRecordEditationWithMetadata;
import cz.sollania.portaro.ext.sutin.recordeditation.WorkCatalogLinkRecordEditationCreator;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.record.detail.RecordNameResolver;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.annotation.Transactional;

import static cz.sollania.portaro.commons.util.ListUtil.convertStrict;
import static cz.sollania.portaro.commons.util.ListUtil.distinctByKey;

/**
 * Třída pracující s majetkem
 */
@Slf4j
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SutinPropertyLoaderAndSaver {

    @NonNull
    SutinDataLoader databaseLoader;
    @NonNull
    SutinPropertyMapper sutinPropertyMapper;

    @NonNull
    PropertyRecordEditationCreator propertyRecordEditationCreator;

    @NonNull
    DepartmentAccessor departmentAccessor;

    @NonNull
    LendingService lendingService;

    @NonNull
    ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;

    @NonNull
    DocumentWithExemplarSaver documentWithExemplarSaver;

    @NonNull
    RecordNameResolver recordNameResolver;

    /**
     * Loads link records whose target is a given record id, and so returns the work catalog link
     * records already attached to a property record.
     */
    @NonNull
    LinkedRecordSearchLoader propertyWorkCatalogLinkByRecordIdSearchLoader;

    @NonNull
    WorkCatalogLinkRecordEditationCreator workCatalogLinkRecordEditationCreator;

    @Transactional
    public void syncPropertyWithSutin(Department ctx, UserAuthentication currentAuth) {
        // Department 1 is the reference. ctx must be one of the departments
        // getTheseAndParentChains returns for it, or the sync stops before anything is loaded.
        Department department = departmentAccessor.getById(1);
        if (!departmentAccessor.getTheseAndParentChains(List.of(department)).contains(ctx)) {
            throw new IllegalStateException(("Cannot call synchronization function in current context (%s), " +
                    "worst context should be (%s)").formatted(ctx.getName(), department.getName()));
        }
        // Loading is scoped to department 1, not to ctx, so every permitted context syncs the same
        // data set.
        List<SutinPropertyResponse> sutorProperty = databaseLoader.loadSutinProperty(department);

        // The mapper runs several record lookups per row and resolves the division. A row whose
        // division has no matching department throws IllegalStateException from the mapper.
        List<SutinProperty> allSutorProperty = convertStrict(sutorProperty, sutinPropertyMapper::mapNewProperty );

        List<PropertyRecordEditationWithMetadata> recordEditations = convertStrict(allSutorProperty, property -> {
            // A present recordId means a record carrying this property's external id already
            // exists, so the editation is built on that record; otherwise a new record is
            // prepared. Both branches carry the same metadata: the division, the record ids, the
            // group record id taken from the pair, and the links.
            if (property.recordId().isPresent()) {
                return new PropertyRecordEditationWithMetadata(
                        propertyRecordEditationCreator.ofExistingRecord(property, List.of(property.division()), ctx, currentAuth),
                        property.division(),
                        property.recordId(),
                        property.userRecordId(),
                        property.propertyGroupIdPair().map(RecordIdMajetekSkupinaPair::recordId),
                        property.workCatalogLinks());
            } else {
                return new PropertyRecordEditationWithMetadata(
                        propertyRecordEditationCreator.ofNewRecord(property, List.of(property.division()), ctx, currentAuth),
                        property.division(),
                        property.recordId(),
                        property.userRecordId(),
                        property.propertyGroupIdPair().map(RecordIdMajetekSkupinaPair::recordId),
                        property.workCatalogLinks());
            }
        });
        recordEditations.forEach(recordEditationWithMetadata -> {
            // A draft editation is published; a non-draft one is written only if something
            // changed, so unchanged properties cause no write.
            if (recordEditationWithMetadata.recordEditations().isDraft()) {
                recordEditationWithMetadata.recordEditations().publish(ctx, currentAuth);
            } else {
                recordEditationWithMetadata.recordEditations().saveIfModified(ctx, currentAuth);
            }
            // Links are synced per property after its own publish or save, and they reference the
            // record from this editation.
            syncCalatogLinks(recordEditationWithMetadata, ctx, currentAuth);
            log.info("Property: {} was saved.", recordEditationWithMetadata.recordEditations().getRecord());
        });
    }

    @NonNull
    private ImportDocumentWithExemplar getImportDocumentWithExemplar(PropertyRecordEditationWithMetadata metadata) {
        // Only the name comes from the metadata, resolved from the property record. The remaining
        // arguments are an empty list, nulls, the value 1 and an exemplar built from three nulls.
        return new ImportDocumentWithExemplar(recordNameResolver.resolve(metadata.recordEditations().getRecord()),
                List.of(),
                null,
                null,
                null,
                null,
                null,
                1,
                new ImportExemplar(null,
                        null,
                        null));
    }

    private InternalLendingCommand createLending(Exemplar exemplar, BasicUser lender, Department lendingDepartment, Department ctx, UserAuthentication currentAuth) {
        // Builds a forced internal lending of the exemplar to lender. It passes the active user of
        // currentAuth, the lending department, ctx, the value 1 and false.
        return InternalLendingCommand.ofForced(exemplar,
                lender,
                currentAuth.getActiveUser(),
                lendingDepartment,
                ctx,
                currentAuth,
                1, false);
    }

    private void syncCalatogLinks(@NonNull PropertyRecordEditationWithMetadata recordEditationWithMetadata, Department ctx, @NonNull UserAuthentication currentAuth) {
        // Deduplicates incoming links by the pair of mapped catalog id and type, keeping the first
        // link seen for each pair. For example, links with catalog 5, type A and rows 10 and 11
        // collapse to the row 10 link. Raw catalog ids that WorkCatalogIdMapping maps to the same
        // value also count as duplicates.
        List<WorkCatalogLinkDto> newDistinctWorkCatalogLinks = recordEditationWithMetadata.workCatalogLinks()
                .stream()
                .filter(distinctByKey(workCatalogLink
                        -> Map.entry(WorkCatalogIdMapping.map(workCatalogLink.katalogId()), workCatalogLink.type())))
                .toList();

        // A property without a recordId has no record yet, so no link records can target it and
        // the list is empty.
        List<cz.sollania.portaro.record.Record> currentWorkCatalogLinks = recordEditationWithMetadata.recordId()
                .map(rid -> propertyWorkCatalogLinkByRecordIdSearchLoader.loadByTargetRecordId(rid, ctx))
                .orElse(List.of());
        // Each remaining link is matched to an existing link record by its RowId field. A match is
        // edited and saved if modified; no match creates and publishes a new link record for the
        // property. Existing link records with no incoming counterpart are left as they are.
        for (WorkCatalogLinkDto syncedLink:newDistinctWorkCatalogLinks){
            currentWorkCatalogLinks
                    .stream()
                    .filter(currentLink -> currentLink.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER,
                                                                     syncedLink.rowId()))
                    .findAny()
                    .ifPresentOrElse(foundLink -> workCatalogLinkRecordEditationCreator
                                                     .ofExistingRecordOfProperty(foundLink,
                                                                                 syncedLink,
                                                                                 recordEditationWithMetadata.recordEditations().getRecord(),
                                                                                 List.of(recordEditationWithMetadata.division()),
                                                                                 ctx,
                                                                                 currentAuth)
                                                     .saveIfModified(ctx, currentAuth),
                                     () -> workCatalogLinkRecordEditationCreator.ofNewRecordOfProperty(syncedLink,
                                                                                                       recordEditationWithMetadata.recordEditations().getRecord(),
                                                                                                       List.of(recordEditationWithMetadata.division()),
                                                                                                       ctx,
                                                                                                       currentAuth).publish(ctx, currentAuth));
        }
    }
}
