/*
 * Turns one SutinPropertyResponse into a SutinProperty by resolving the records and department it
 * refers to. It looks up the id of an existing property record by element id, and the user record
 * id from the currently valid entry. It looks up the property group record id within the fond from
 * propertyGroupFondProvider, and the division department. Record lookups go through
 * SutinRecordDataLoader and yield an empty Optional when nothing matches, which leads the caller
 * to create a new record. Only the division lookup fails hard.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.sutin.businessdatatypes.property.SutinProperty;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinPropertyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekSkupina;
import cz.sollania.portaro.ext.sutin.internaldatatypes.property.MajetekZaznam;
import cz.sollania.portaro.record.fond.Fond;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ListUtil.findSingleMatching;

@Slf4j
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SutinPropertyMapper {

    @NonNull
    SutinRecordDataLoader sutinRecordDataLoader;
    @NonNull
    DepartmentAccessor departmentAccessor;
    @NonNull
    Provider<@NonNull Fond> propertyGroupFondProvider;


    /**
     * Runs three record lookups and one department scan for every response passed in.
     */
    public SutinProperty mapNewProperty(@NonNull SutinPropertyResponse property) {

        return SutinProperty.mapNewProperty(property,
                                            tryToFindRecordIdOfExistingPropertyRecordByElementId(property.propertyData().elementId()),
                                            tryToFindRecordIdOfExistingUserRecordByNumericElementId(getLatestUser(property.propertyRecords())),
                                            tryToFindRecordIdOfExistingRecordByTableId(property.propertyData().groupId()),
                                            getPropertyDivision(property));
    }

    private Department getPropertyDivision(@NonNull SutinPropertyResponse property) {
        Integer divisionId = getLatestDivision(property.propertyRecords());
        // výchozí středisko, pokud aktuální záznam žádné neuvádí
        if (divisionId == null) {
            divisionId = 39;
        }
        Integer finalDivId = divisionId;

        // Scans all departments for the one whose sync id equals the division id as text; for
        // example, division 39 matches sync id "39".
        Optional<? extends Department> division = findSingleMatching(departmentAccessor.getAll(),
                department -> department.getSyncId().equals(finalDivId.toString()),
                Department.class, "Sync(Division elementId)=" + divisionId);

        if (division.isPresent()) {
            return division.get();
        }


        // No department carries that sync id, so mapping fails and with it the calling sync.
        throw new IllegalStateException();
    }

    // aktuálně platný záznam má platnost do 3333-03-03
    private Integer getLatestDivision(List<MajetekZaznam> propertyRecords) {
        // Only the first currently valid record counts. If none exists, null is returned and the
        // default division applies.
        return propertyRecords.stream().filter(propertyRecord -> propertyRecord.validTo().isEqual(LocalDate.of(3333, 3, 3))).findFirst().map(MajetekZaznam::divisionId).orElse(null);
    }

    private Integer getLatestUser(List<MajetekZaznam> propertyRecords) {
        // Uses the same selection as getLatestDivision but takes the user element id. null results
        // in no user record id.
        return propertyRecords.stream().filter(propertyRecord -> propertyRecord.validTo().isEqual(LocalDate.of(3333, 3, 3))).findFirst().map(MajetekZaznam::userElementId).orElse(null);
    }

    private Optional<UUID> tryToFindRecordIdOfExistingUserRecordByNumericElementId(@Nullable Integer elementId) {
        if (elementId == null) {
            return Optional.empty();
        }

        // The numeric id is turned into text because the lookup matches on a text value.
        return sutinRecordDataLoader.getRecordIdByExternalId(elementId.toString(), "d3");
    }

    private Optional<UUID> tryToFindRecordIdOfExistingPropertyRecordByElementId(@Nullable String elementId) {
        if (elementId == null) {
            return Optional.empty();
        }

        return sutinRecordDataLoader.getRecordIdByExternalId(elementId, "d3");
    }

    private Optional<RecordIdMajetekSkupinaPair> tryToFindRecordIdOfExistingRecordByTableId(@NonNull MajetekSkupina groupId) {
        // Unlike the other lookups, this one is restricted to the property group fond, and the
        // found id is paired with the group itself.
        return sutinRecordDataLoader.getRecordIdByExternalId(String.valueOf(groupId.getId()), "d4", propertyGroupFondProvider.get())
                .map(recordId -> new RecordIdMajetekSkupinaPair(recordId, groupId));
    }
}
