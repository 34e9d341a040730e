/*
 * Verification outcome that keeps the id of a verified student.
 */
package cz.sollania.portaro.ext.alive.datatypes;

import lombok.NonNull;

public record VerifiedStudent(@NonNull Integer verificationId) implements AliveVerificationResult {}
