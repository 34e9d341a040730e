/*
 * Record holding one non-null web URL from a Získej seeking sync.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import lombok.NonNull;

public record ZiskejSeekingSyncResponse (@NonNull String webUrl) {

  //region Nullabilities
  @NonNull
  public String webUrl() {return webUrl;}
  //endregion

}
