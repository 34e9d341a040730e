/*
 * JPA mapping of the mvs table that maps only the id_mvs key column, so through this class an
 * entity is no more than an identified row. Lombok adds getters, an all-arguments constructor and
 * a protected no-argument constructor for the persistence provider.
 */
package cz.sollania.portaro.loan.ill.persist;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of mvs (interlibrary loan). Its other columns are read by SpringDbMvsRequestLoader.
 */
@Entity
@Table(name = "mvs")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MvsEntity implements Identified<Integer> {

    /**
     * Equality and hash code use only this id, so two instances with the same id are equal.
     */
    @Id
    @Column(name = "id_mvs")
    @NonNull
    @EqualsAndHashCode.Include
    Integer id;
}
