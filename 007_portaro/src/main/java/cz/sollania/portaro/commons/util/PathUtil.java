package cz.sollania.portaro.commons.util;

import lombok.NonNull;

/**
 * Both conversions swap single characters only, so length is kept and doubled separators are not
 * collapsed.
 */
public class PathUtil {

  /**
   * Nahradí zpětná lomítka za lomítka, tedy \ za /
   */
  public static String normalize(@NonNull String path) {
    return path.replace('\\', '/');
  }

  /**
   * Nahradí lomítka za zpětná lomítka, tedy / za \
   */
  public static String toWindowsPath(@NonNull String path) {
    return path.replace('/', '\\');
  }
}
