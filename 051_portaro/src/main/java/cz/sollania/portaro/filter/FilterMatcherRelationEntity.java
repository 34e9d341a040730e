/*
 * JPA entity for one filter_matcher row, which links a filter row to a matcher by their ids only;
 * SpringDbFilterEntityLoader turns the matcher ids into MatcherEntity objects.
 */
package cz.sollania.portaro.filter;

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

/**
 * Row of filter_matcher: a matcher (matcher.id_matcher) assigned to a filter row
 * (filter_row.id_filter_row).
 */
@Entity
@Table(name = FilterMatcherRelationEntity.TABLE)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class FilterMatcherRelationEntity implements Identified<Integer> {

    public static final String TABLE = "filter_matcher";
    public static final String ID_FILTER_MATCHER = "id_filter_matcher";
    public static final String FK_FILTER_ROW = "fk_filter_row";
    public static final String FK_MATCHER = "fk_matcher";

    /**
     * The relation has no ordering column of its own, so loaders sort by this primary key when
     * matcher order matters.
     */
    @Id
    @Column(name = ID_FILTER_MATCHER)
    @NonNull
    Integer id;

    /**
     * These are plain Integer columns, not JPA associations, so loading a relation loads neither
     * the filter row nor the matcher.
     */
    @Column(name = FK_FILTER_ROW)
    @NonNull
    Integer filterId;

    @Column(name = FK_MATCHER)
    @NonNull
    Integer matcherId;

}
