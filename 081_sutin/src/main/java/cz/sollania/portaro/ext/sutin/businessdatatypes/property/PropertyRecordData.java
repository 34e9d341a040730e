package cz.sollania.portaro.ext.sutin.businessdatatypes.property;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import java.time.LocalDate;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Obohacená data majetku
 *
 * @param propertyName nazev majetku
 * @param identification identifikace majetku
 * @param note poznámka k majetku
 * @param registrationNumber evidencni cislo majetku
 * @param groupId identifikátor (užívaný v číselníku) - množství / skupiny majetku, do kterého je majetek přiřazen
 * @param serialNumber sériové číslo majetku
 * @param purchaseDate datum pořízení majetku
 * @param liquidationDate datum vyřazení majetku
 */
public record PropertyRecordData(
        @NonNull String propertyName,
        @Nullable @NullableNotBlank String identification,
        @Nullable @NullableNotBlank String note,
        @Nullable @NullableNotBlank String registrationNumber,
        @NonNull Integer groupId,
        @Nullable @NullableNotBlank String serialNumber,
        @Nullable @NullableNotBlank LocalDate purchaseDate,
        @Nullable @NullableNotBlank LocalDate liquidationDate) {

}
