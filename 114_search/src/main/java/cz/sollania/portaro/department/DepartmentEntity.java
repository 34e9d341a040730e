/*
 * Maps one row of the def_pujc table to a JPA entity that is identified and compared only by the
 * id_pujc column. Every field has a Lombok getter, but only the activation and deletion event ids
 * have setters, so those two events can be recorded on a loaded row. The protected no-arg
 * constructor is for JPA, and the all-args constructor is filled in field declaration order by
 * DepartmentToEntityConverter.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Radek tabulky oddeleni (def_pujc).
 */
@Entity
@Table(name = "def_pujc")
@Getter
@EqualsAndHashCode(of = "id")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class DepartmentEntity implements Identified<Integer> {

    /**
     * Primary key; equals and hashCode use only this field, so two instances with the same id are
     * equal even when their other columns differ.
     */
    @Id
    @Column(name = "id_pujc")
    @NonNull
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "poradi")
    @Nullable
    Integer order;

    /**
     * Id (uuid) zaznamu oddeleni.
     */
    @Column(name = "id")
    @Nullable
    UUID rid;

    /**
     * Refers to another department's id by value only; no JPA relation is mapped, so no parent
     * entity is loaded with this row.
     */
    @Column(name = "fk_nadr")
    @Nullable
    Integer parentId;

    @Column(name = "je_exemp")
    boolean exemplarable;

    @Column(name = "sigla")
    @Nullable
    String sigla;

    @Column(name = "je_online")
    boolean online;

    @Column(name = "je_uk")
    boolean central;

    @Column(name = "account_unit_id")
    @Nullable
    Integer accountUnitId;

    @Column(name = "creation_event_id")
    @Nullable
    UUID creationEventId;

    /**
     * Only this field and the deletion event id below are writable after construction.
     */
    @Setter
    @Column(name = "activation_event_id")
    @Nullable
    UUID activationEventId;

    @Setter
    @Column(name = "deletion_event_id")
    @Nullable
    UUID deletionEventId;

    @Column(name = "sync_id")
    @Nullable
    String syncId;
}
