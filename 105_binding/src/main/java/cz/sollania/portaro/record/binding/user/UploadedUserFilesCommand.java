/*
 * Input for UserFilesSaver: a user's uploaded files, which must be non-empty when validated, plus
 * an optional access type and category. UserFilesSaver replaces a null access type with
 * editor-only access and a null category with the identification category.
 */
package cz.sollania.portaro.record.binding.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.user.User;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.web.multipart.MultipartFile;

public record UploadedUserFilesCommand(
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        @NonNull User user,
        @NotEmpty List<MultipartFile> files,
        @Nullable FileAccessType accessType,
        @Nullable FileCategory category
) {
}
