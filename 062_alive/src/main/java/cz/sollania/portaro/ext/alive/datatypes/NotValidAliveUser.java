/*
 * Verification outcome with no data, kept apart from a failure that has a reason.
 */
package cz.sollania.portaro.ext.alive.datatypes;

public record NotValidAliveUser() implements AliveVerificationResult {}
