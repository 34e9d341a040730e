/*
 * JPA mapping of a def_rez row, read by FacetTypeFromEntityConverter and written by
 * FacetTypeToEntityConverter. The protected no-args constructor is for JPA; the all-args
 * constructor is what the converter to the entity uses, in field order.
 */
package cz.sollania.portaro.search.facet;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Row of table def_rez (facet type); definition type, sorting and scope are kept as their ids.
 */
@Entity
@Table(name = "def_rez")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class FacetTypeEntity implements Identified<Integer> {

    @Id
    @Column(name = "id_rez")
    @NonNull
    Integer id;

    @Column(name = "nazev")
    @NonNull
    String name;

    @Column(name = "poradi")
    @NonNull
    Integer order;

    @Column(name = "definice")
    @Nullable
    String definition;

    /**
     * Integer id that the definition-type loader resolves when the row is read back.
     */
    @Column(name = "typ")
    @NonNull
    Integer definitionTypeId;

    @Column(name = "exemp")
    @NonNull
    Boolean exemplarType;

    @Column(name = "indexovat")
    @NonNull
    Boolean enabled;

    /**
     * String id of a SortingItem; a descending sorting's id starts with a minus.
     */
    @Column(name = "razeni")
    @NonNull
    String sortingId;

    @Column(name = "mnozina")
    @NonNull
    Integer scopeId;

    /**
     * Stored as the datatype's name; null here reads back as the FACET_VALUE datatype.
     */
    @Column(name = "datatype")
    @Nullable
    String datatype;

}
