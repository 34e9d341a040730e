/*
 * Maps one row of table lokalizace for JPA: the texts of one code on one department, with one
 * nullable column per language. The row is keyed by the pair of code and department id. Equality
 * and hash use only that pair, matching the composite id class, so two entities for the same row
 * compare equal whatever their texts.
 */
package cz.sollania.portaro.localization;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.Table;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Radek tabulky lokalizace: texty jednoho kodu na jednom oddeleni, jeden sloupec na jazyk.
 */
@Entity
@Table(name = "lokalizace")
@IdClass(LocalizationEntity.LocalizationEntityId.class)
@Getter
@EqualsAndHashCode(of = {"code", "departmentId"})
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class LocalizationEntity {

    @Id
    @Column(name = "id_lokalizace")
    @NonNull
    String code;

    // The generated constructor rejects a null department id, so an entity built through it always
    // names a department.
    @Id
    @Column(name = "fk_pujc")
    @NonNull
    Integer departmentId;

    /**
     * Text zmeneny knihovnou (ne dodany s aktualizaci).
     */
    @Column(name = "je_zmena")
    boolean changed;

    @Column(name = "text_cze")
    @Nullable
    String textCs;

    @Column(name = "text_svk")
    @Nullable
    String textSk;

    @Column(name = "text_eng")
    @Nullable
    String textEn;

    @Column(name = "text_ger")
    @Nullable
    String textDe;

    @Column(name = "text_fra")
    @Nullable
    String textFr;

    @Column(name = "text_pol")
    @Nullable
    String textPl;

    @Column(name = "text_bul")
    @Nullable
    String textBg;

    // This is the id class named by @IdClass. JPA binds the composite key only if its field names
    // and types match the two @Id fields of the entity.
    @EqualsAndHashCode
    @NoArgsConstructor
    @AllArgsConstructor
    public static class LocalizationEntityId implements Serializable {
        String code;
        Integer departmentId;
    }
}
