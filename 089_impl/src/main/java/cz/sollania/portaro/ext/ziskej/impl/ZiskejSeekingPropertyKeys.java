/*
 * Declares the typed scalar property key "ziskejSync", whose values are ZiskejSeekingSyncResponse
 * objects.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.prop.ObjectPropertyKey;

public class ZiskejSeekingPropertyKeys {

  public static final ObjectPropertyKey<ZiskejSeekingSyncResponse> ZISKEJ_SEEKING_SYNC_INFO = ObjectPropertyKey.ofScalar("ziskejSync", ZiskejSeekingSyncResponse.class);

}
