/*
 * Status texts of E-ZAK replies; mapResponse compares only ERROR.
 */
package cz.sollania.portaro.auth.ezak;

public class ResponseStatus {

  public static final String NOERROR = "NOERR";
  public static final String ERROR = "ERROR";

}
