/*
 * Lookup helpers over a container's fields. The predicate variants filter that list. The
 * two-predicate variants search one level down, taking fields that match matcher1 and then their
 * subfields that match matcher2.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.NonNull;

public interface ViewableFieldContainer {

	@JsonIgnore
	@NonNull default Stream<? extends ViewableField> streamFields() {
		// streamFields and getFields default to each other, so an implementer must override at
		// least one of them, or the first call recurses until the stack overflows.
		return getFields().stream();
	}

	@JsonIgnore
	default List<? extends ViewableField> getFields() {
		return streamFields().toList();
	}

	default List<? extends ViewableField> getFields(@NonNull Predicate<? super ViewableField> matcher) {
		return streamFields(matcher).toList();
	}

	@NonNull default Stream<? extends ViewableField> streamFields(@NonNull Predicate<? super ViewableField> matcher) {
		return streamFields().filter(matcher);
	}

	default Optional<? extends ViewableField> getFirstField(@NonNull Predicate<? super ViewableField> matcher) {
		return streamFields().filter(matcher).findFirst();
	}

	default Optional<? extends ViewableField> getFirstFieldByCode(@NonNull String code) {
		return getFirstField(By.code(code));
	}

	default Optional<? extends ViewableField> getFirstField(Predicate<? super ViewableField> matcher1, Predicate<? super ViewableField> matcher2) {
		// Results follow parent order and then subfield order, so a later parent's subfields count
		// only if earlier matching parents have no matching subfield. The Optional is empty when
		// nothing matches.
		return streamFields(matcher1).flatMap(f -> f.streamFields(matcher2)).findFirst();
	}

	default List<? extends ViewableField> getFields(Predicate<? super ViewableField> matcher1, Predicate<? super ViewableField> matcher2) {
		// Flattens the matching subfields of every matching parent into one list, in parent order
		// and then subfield order.
		return streamFields(matcher1).flatMap(f -> f.streamFields(matcher2)).toList();
	}

}
