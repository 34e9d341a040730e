/*
 * Immutable value for a report template: id, localized label and description, export link and
 * parent folder id, written to and read from JSON under fixed property names.
 */
package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "text", "description", "exportLink", "parentFolderId"})))
@Data
public final class ReportTemplate implements LabeledIdentified<String> {
    @JsonProperty(value = "id")
    private final @NonNull String id;
    @JsonProperty(value = "text")
    private final @NonNull Text text;
    @JsonProperty(value = "description")
    private final @NonNull Text description;
    @JsonProperty(value = "exportLink")
    private final @NonNull String exportLink;
    // The JSON name ends in a capital D, unlike the field name.
    @JsonProperty(value = "parentFolderID")
    private final @NonNull String parentFolderId;
}
