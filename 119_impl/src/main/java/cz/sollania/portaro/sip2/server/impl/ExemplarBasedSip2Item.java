/*
 * Immutable SIP2 item that pairs a document record with one specific exemplar; both components are
 * non-null.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

public record ExemplarBasedSip2Item(@NonNull Record document, @NonNull Exemplar exemplar) implements Sip2Item {

}
