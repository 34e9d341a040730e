/*
 * Carries files uploaded for one user and turns them into a command by adding the current
 * department and authentication, passing the request fields through in their declared order.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.record.binding.user.UploadedUserFilesCommand;
import cz.sollania.portaro.user.User;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.NonNull;

import org.springframework.web.multipart.MultipartFile;

/**
 * Under Bean Validation, a null user or a null or empty file list fails, while access type and
 * category may be left out.
 */
public record UploadedUserFilesRequest(
        @NotNull User user,

        @Schema(description = "Files encoded as multipart data")
        @NotEmpty List<MultipartFile> files,

        @Nullable FileAccessType accessType,

        @Nullable FileCategory category

) {

    public UploadedUserFilesCommand toCommand(
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        return new UploadedUserFilesCommand(
                ctx,
                currentAuth,
                user(),
                files(),
                accessType(),
                category()
        );
    }

}
