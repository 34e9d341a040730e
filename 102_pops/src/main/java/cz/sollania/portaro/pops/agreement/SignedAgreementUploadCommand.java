/*
 * Carries an uploaded signed agreement file with its tender, supplier, active user, authentication
 * and department; Lombok rejects any null component with an exception.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

import org.springframework.web.multipart.MultipartFile;

public record SignedAgreementUploadCommand(@NonNull Integer tenderId, @NonNull User supplier, @NonNull MultipartFile fileData, @NonNull User activeUser, @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
}
