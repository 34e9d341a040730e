/*
 * Stores one record export filter as a row of the record_export_filter table. The OAI set and the
 * three boolean switches are required, and the optional selections are kept as plain text columns.
 * Instances are read through getters only.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.object.Identified;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

@Getter
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor(onConstructor_={@ConstructorProperties({
        "id",
        "oaiSetId",
        "oaiSetName",
        "recordOperationTypeIds",
        "fondIds",
        "rootDepartmentIds",
        "withPerio",
        "withNonperio",
        "withNonexemplared",
        "forbiddenRecordIds",
        "sqlClause"
})})
@Entity
@Table(name = "record_export_filter")
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class RecordExportFilterEntity implements Identified<UUID> {

    public static final String DEFAULT_ID = "default";

    // Equality and hash code use only this id, so two rows with the same id are equal.
    @Id
    @Column(name = "id")
    @NonNull
    @EqualsAndHashCode.Include
    private UUID id;

    @Column(name = "oai_set_id")
    @NonNull
    private String oaiSetId;

    @Column(name = "oai_set_name")
    @NonNull
    private String oaiSetName;

    // The list of operation types is stored as a single text column, not as a collection, and null
    // means no value is stored.
    @Column(name = "record_operation_type_ids")
    @Nullable
    private String recordOperationTypeIds;

    @Column(name = "fond_ids")
    @Nullable
    private String fondIds;

    @Column(name = "root_department_ids")
    @Nullable
    private String rootDepartmentIds;

    // The three inclusion switches are Boolean objects, but @NonNull rejects null for them at
    // construction.
    @Column(name = "with_perio")
    @NonNull
    private Boolean withPerio;

    @Column(name = "with_nonperio")
    @NonNull
    private Boolean withNonperio;

    @Column(name = "with_nonexemplared")
    @NonNull
    private Boolean withNonexemplared;

    @Column(name = "forbidden_record_ids")
    @Nullable
    private String forbiddenRecordIds;

    // This is optional free text, and null means no clause is stored.
    @Column(name = "sql_clause")
    @Nullable
    private String sqlClause;

}
