/*
 * Verification outcome that keeps the id of a verified teacher.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import lombok.NonNull;

public record VerifiedTeacher(@NonNull Integer verificationId) implements AliveVerificationResult {}
