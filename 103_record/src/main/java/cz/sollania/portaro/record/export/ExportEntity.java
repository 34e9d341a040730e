/*
 * Maps rows of the export table to a JPA entity that holds only the row's UUID. The protected
 * no-args constructor with force=true lets JPA create it.
 */
package cz.sollania.portaro.record.export;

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
 * Row of table export (an export of records; its filter is in record_export_filter).
 */
@Entity
@Table(name = "export")
@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED, force = true)
@Getter
public class ExportEntity implements Identified<UUID> {

    @Id
    @Column(name = "id")
    @NonNull
    UUID id;

}
