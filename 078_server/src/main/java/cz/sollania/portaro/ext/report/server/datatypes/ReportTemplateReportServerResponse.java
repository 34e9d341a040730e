/*
 * Holds one report template as the report server describes it in JSON. @JsonProperty maps the
 * server's capitalised keys, such as "ID" and "ExportLink", onto camel-case fields. Lombok's
 * @Value makes every field private and final and generates the getters.
 */
package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.NamedIdentified;

import lombok.NonNull;
import lombok.Value;

@Value
public class ReportTemplateReportServerResponse implements NamedIdentified<String> {

    @JsonProperty("ID")
    @NonNull
    String id;

    @JsonProperty("Name")
    @NonNull
    String name;

    @JsonProperty("Description")
    @NonNull
    String description;

    @JsonProperty("ExportLink")
    @NonNull
    String exportLink;

    @JsonProperty("HasParameters")
    boolean hasParameters;

    @JsonProperty("CreatedBy")
    String createdBy;

    /**
     * Timestamps and the cache time are kept as raw strings, and no parsing happens here.
     */
    @JsonProperty("CreatedOnUTC")
    String createdOnUTC;

    @JsonProperty("ModifiedBy")
    String modifiedBy;

    @JsonProperty("ModifiedOnUTC")
    String modifiedOnUTC;

    @JsonProperty("ProjectType")
    String projectType;

    @JsonProperty("DefaultExportProfileID")
    String defaultExportProfileID;

    @JsonProperty("MaxCacheTime")
    String maxCacheTime;

    @JsonProperty("ParentFolderID")
    String parentFolderId;

}
