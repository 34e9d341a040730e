/*
 * Wraps a RichAuthority with an exports map by handing both to RichAuthorityProxy, adding no
 * behavior of its own.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.authority.RichAuthorityProxy;

import java.util.Map;

public class ExportingRichAuthority extends RichAuthorityProxy {

  public ExportingRichAuthority(RichAuthority target, Map<String, String> exports) {
    super(target, exports);
  }

}
