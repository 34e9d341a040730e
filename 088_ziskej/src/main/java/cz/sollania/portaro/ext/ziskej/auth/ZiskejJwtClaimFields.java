/*
 * Holds the custom JWT claim named app, which carries the token's sigla.
 */
package cz.sollania.portaro.ext.ziskej.auth;

import cz.sollania.portaro.token.ClaimField;

public class ZiskejJwtClaimFields {
  public static final ClaimField<String> APP = ClaimField.ofString("app");
}
