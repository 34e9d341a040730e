/*
 * Closed set of four verification outcomes, so a switch over it can be exhaustive without a
 * default branch.
 */
package cz.sollania.portaro.ext.alive.datatypes;

public sealed interface AliveVerificationResult
        permits FailedVerification, NotValidAliveUser, VerifiedStudent, VerifiedTeacher {}
