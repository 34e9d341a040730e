package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * One folder of the report server's template folder tree (PascalCase JSON keys), with its child folders.
 */
@Value
public class ServerFolderReportServerResponse {

    @JsonProperty("ID")
    @NonNull
    String id;

    @JsonProperty("Name")
    @NonNull
    String name;

    @JsonProperty("SubItems")
    @NonNull
    List<ServerFolderReportServerResponse> subItems;
}
