/*
 * Holds the permission strings read from the reply's permissions element.
 */
package cz.sollania.portaro.auth.ezak;

import java.util.List;

public class Permissions {

  private List<String> values;

  public Permissions(List<String> values) {
    this.values = values;
  }

  public List<String> getValues() {
    return values;
  }
}
