/*
 * Body for POST /api/files/move, naming the file to move and its target directory. Both are
 * required, and the controller keeps all other file properties unchanged.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.NotNull;

@Form(id = "{mediaviewer.fileExplorer.MoveFilesModalTitle}")
@FormSubmit(path = "/api/files/move")
public record FileMoveRequest(
        @NotNull IdentifiedFile id,
        @NotNull Directory targetDirectory
) {

}
