/*
 * Deserializer for RefuseReasonZiskejRequestResponse that passes the enum class to its generic
 * base and leaves the conversion to that base.
 */
package cz.sollania.portaro.ext.ziskej.json;

import cz.sollania.portaro.commons.json.BlankAsNullEnumJsonDeserializer;

public class RefuseReasonZiskejResponseDeserializer extends BlankAsNullEnumJsonDeserializer<RefuseReasonZiskejRequestResponse> {

    public RefuseReasonZiskejResponseDeserializer() {
        super(RefuseReasonZiskejRequestResponse.class);
    }
}
