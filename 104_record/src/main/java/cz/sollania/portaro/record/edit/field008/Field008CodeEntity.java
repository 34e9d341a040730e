/*
 * Maps one row of def_kody008 to a JPA entity describing one predefined code: the document type
 * code and position it belongs to, the code itself, its description and whether it is the default.
 * Fields are readable only through getters, and the public constructor rejects null for each of
 * them.
 */
package cz.sollania.portaro.record.edit.field008;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Jeden předdefinovaný kód v poli 008
 */
@Entity
@Table(name = "def_kody008")
@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
public class Field008CodeEntity implements Serializable, Identified<UUID> {

    /**
     * This is the sole field used by equals and hashCode, so rows compare by UUID alone.
     */
    @Id
    @Column(name = "id")
    @EqualsAndHashCode.Include
    @NonNull
    UUID id;

    @Column(name = "typdok")
    @NonNull
    String documentTypeCode;

    @Column(name = "pozice")
    @NonNull
    Integer position;

    @Column(name = "kod")
    @NonNull
    String code;

    @Column(name = "popis")
    @NonNull
    String description;

    @Column(name = "je_default")
    @NonNull
    Boolean isDefaultValue;

}
