/*
 * Verification outcome that carries the reason the card check failed.
 */
package cz.sollania.portaro.ext.alive.datatypes;

public record FailedVerification(AliveVerifyFailReasonType reason) implements AliveVerificationResult {}
