/*
 * Wraps an incoming library SCStatus message and adds nothing beyond the record's message()
 * accessor.
 */
package cz.sollania.portaro.sip2.adapter;

import com.ceridwen.circulation.sip2.messages.SCStatus;

import cz.sollania.portaro.sip2.Sip2Request;

import lombok.NonNull;

public record StatusSip2Request(@NonNull SCStatus message) implements Sip2Request<SCStatus> {
}
