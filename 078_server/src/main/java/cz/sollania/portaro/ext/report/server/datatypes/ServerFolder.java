/*
 * A node in a recursive folder tree: each folder holds its own report templates and its child
 * folders.
 */
package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

@Value
public class ServerFolder implements LabeledIdentified<String> {

    @JsonProperty("reportTemplates")
    @NonNull
    List<ReportTemplate> reportTemplates;

    @JsonProperty("folderSubItems")
    @NonNull
    List<ServerFolder> folderSubItems;

    @JsonProperty("id")
    @NonNull
    String id;

    @JsonProperty("text")
    @NonNull
    Text text;

}
