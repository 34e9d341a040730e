/*
 * JPA mapping of table box_station. The department is kept as its integer id and is resolved to a
 * Department when rows become BoxStation values. The protected no-argument constructor with force
 * = true lets JPA instantiate the row before it fills the fields.
 */
package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Row of table box_station: a box station (pick-up boxes) placed at a department.
 */
@Entity
@Table(name = "box_station")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class BoxStationEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    UUID id;

    @Column(name = "name")
    @NonNull
    String name;

    /**
     * Only the id is stored here; EntitiesToBoxStationsConverter loads the department from it.
     */
    @Column(name = "department_id")
    @NonNull
    Integer departmentId;

}
