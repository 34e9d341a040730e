/*
 * Produces a verification code string on each call to generate.
 */
package cz.sollania.portaro.auth.sidechannel.code;

public interface VerificationCodeGenerator {

    String generate();
}
