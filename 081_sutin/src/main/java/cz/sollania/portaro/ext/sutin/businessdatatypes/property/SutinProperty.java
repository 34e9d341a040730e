/*
 * Builds the application's own property object from a SutinPropertyResponse. mapNewProperty takes
 * the record identifiers the caller has already resolved, plus a department. It hands the cleaning
 * of the descriptive fields to mapPropertyToRecordData, which produces the nested
 * PropertyRecordData. Work catalog links pass through from the response unchanged.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.property;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.RecordIdMajetekSkupinaPair;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinPropertyResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

/**
 * Instance majetku, jak jsou v portaru.
 *
 * @param id ID majetku
 * @param division odbor
 * @param recordId id zaznamu majetku
 * @param userRecordId id zaznamu uzivatele, ktery majetek vlastni
 * @param propertyGroupIdPair id a zaznam tabulky majetek-skupina
 * @param propertyRecordData obohacena data o majetku
 * @param workCatalogLinks zaznamy katalogu prace (pracovnich zarazeni)
 */
@Slf4j
public record SutinProperty(
        @NonNull String id,
        @NonNull Department division,
        @NonNull Optional<UUID> recordId,
        @NonNull Optional<UUID> userRecordId,
        @NonNull Optional<RecordIdMajetekSkupinaPair> propertyGroupIdPair,
        @NonNull PropertyRecordData propertyRecordData,
        @Nullable @NullableNotBlank List<WorkCatalogLinkDto> workCatalogLinks) {
    /**
     * The property's id is taken from propertyData().elementId(). The three Optionals and the
     * department are stored exactly as given, and no lookups happen here.
     */
    public static SutinProperty mapNewProperty(@NonNull SutinPropertyResponse property, @NonNull Optional<UUID> recordId, @NonNull Optional<UUID> userRecordId, @NonNull Optional<RecordIdMajetekSkupinaPair> propertyGroupRecordId, Department ctx) {
        // Logs the name as received, before it is trimmed.
        log.info("Converting property: {}", property.propertyData().name());

        return new SutinProperty(
                property.propertyData().elementId(),
                ctx,
                recordId,
                userRecordId,
                propertyGroupRecordId,
                mapPropertyToRecordData(property),
                property.workCatalogLinks());
    }

    /**
     * The name must be present, because trim() is called on it directly. The optional text fields
     * go through StringUtil.trimOrLetNull, the group id is unwrapped with getId(), and both dates
     * are copied as they are.
     */
    private static PropertyRecordData mapPropertyToRecordData(@NonNull SutinPropertyResponse property) {

        String registrationNumber = StringUtil.trimOrLetNull(property.propertyData().registrationNumber());
        // A registration number of exactly "?" after trimOrLetNull is stored as null, the same as
        // a missing one.
        if (registrationNumber != null && registrationNumber.equals("?")) {
            registrationNumber = null;
        }

        return new PropertyRecordData(
                property.propertyData().name().trim(),
                StringUtil.trimOrLetNull(property.propertyData().identification()),
                StringUtil.trimOrLetNull(property.propertyData().note()),
                registrationNumber,
                property.propertyData().groupId().getId(),
                StringUtil.trimOrLetNull(property.propertyData().serialNumber()),
                property.propertyData().purchaseDate(),
                property.propertyData().liquidationDate()
        );
    }


}
