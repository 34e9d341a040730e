/*
 * Builds the absolute download URL of a file for a department by appending the download URI,
 * expanded with the file id, to the server URL the provider returns for that department.
 */
package cz.sollania.portaro.file.export;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.file.IdentifiedFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Absolute download URL of a file on the department's server.
 */
@RequiredArgsConstructor
public class FileUrlGenerator implements ContextualFunction<IdentifiedFile, Department, String> {

    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;

    @Override
    public String getOn(@NonNull IdentifiedFile file, Department ctx) {
        // The two parts are joined by plain concatenation, so any slash between them has to come
        // from the server URL or the template.
        return serverUrlProvider.getOn(ctx) + FileConstants.Web.FILE_DOWNLOAD_URI_TEMPLATE.expand(file.getId());
    }
}
