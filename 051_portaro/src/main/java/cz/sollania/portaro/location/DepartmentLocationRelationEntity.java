/*
 * JPA mapping of a def_pujc_lok row that links one department to one location. The row has no
 * other columns, so the two ids together form the composite key declared through the nested key
 * class. Table and column names come from the relation deleter's constants, so reading and
 * deleting use the same names.
 */
package cz.sollania.portaro.location;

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

/**
 * Row of def_pujc_lok; the pair of department and location is the key.
 */
@Entity
@Table(name = DepartmentLocationRelationDeleter.TABLE)
@IdClass(DepartmentLocationRelationEntity.Key.class)
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Getter
@EqualsAndHashCode
public class DepartmentLocationRelationEntity implements Serializable {

    @Id
    @Column(name = DepartmentLocationRelationDeleter.FK_PUJC)
    @NonNull
    Integer departmentId;

    @Id
    @Column(name = DepartmentLocationRelationDeleter.FK_LOKACE)
    @NonNull
    Integer locationId;

    @FieldDefaults(level = AccessLevel.PRIVATE)
    @AllArgsConstructor
    @NoArgsConstructor
    @Getter
    @EqualsAndHashCode
    public static class Key implements Serializable {
        Integer departmentId;
        Integer locationId;
    }
}
