/*
 * Runtime exception for loops found while resolving field metadata. It keeps each loop keyed by
 * its field type and fond pair, each with its own exception, and appends that map's text to the
 * message.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.detail.resolver.FieldMetadataResolver;

import java.util.Map;

import lombok.NonNull;

public class FieldMetadataResolvingInfiniteLoopException extends RuntimeException {

	@NonNull
	private final Map<FieldMetadataResolver.FieldTypeIdFondPair, FieldMetadataResolvingInfiniteLoopException> infiniteLoops;

	public FieldMetadataResolvingInfiniteLoopException(
		String message,
		@NonNull Map<FieldMetadataResolver.FieldTypeIdFondPair, FieldMetadataResolvingInfiniteLoopException> infiniteLoops
	) {
		super(message + " (" + infiniteLoops + ")");
		this.infiniteLoops = infiniteLoops;
	}
}
