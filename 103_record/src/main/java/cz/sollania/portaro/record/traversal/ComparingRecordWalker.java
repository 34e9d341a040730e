/*
 * Left fields are indexed in a map by FieldId, while right fields wait in a FIFO deque. Each
 * dequeued right field removes its match from the map, so a left field pairs at most once.
 * Subfields of both sides are added only after a match, and they go to the back of the deque, so
 * every top field is handled before any subfield. Whatever stays in the map is reported last. One
 * Context instance is mutated before each callback, so a processor must read it during the call
 * and not keep it.
 */
package cz.sollania.portaro.record.traversal;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Prochází pole dvou záznamů zároveň a páruje je podle FieldId.
 * Processor dostane spárovaná pole, pole jen z pravého záznamu (levé je null)
 * a nakonec nespárovaná pole z levého záznamu (pravé je null).
 * Podpole se procházejí jen u spárovaných polí.
 */
public class ComparingRecordWalker {

	/**
	 * A null leftRecord is allowed; then every right field arrives with a null left side.
	 * rightRecord is not checked for null.
	 */
	public static void walk(Record leftRecord, Record rightRecord, WalkProc processor) {

		Map<@NonNull FieldId, @NonNull OrderedField> leftFieldIdsToFields = new HashMap<>();
		addLeftTopfields(leftFieldIdsToFields, leftRecord);

		ArrayDeque<OrderedField> rightFields = new ArrayDeque<>();
		queueRightTopfields(rightFields, rightRecord);

		Context ctx = new Context();

		while (!rightFields.isEmpty()) {
			OrderedField rightField = rightFields.removeFirst();

			OrderedField leftField = leftFieldIdsToFields.remove(rightField.field.getFieldId());
			ctx.leftField = leftField;
			ctx.rightField = rightField;

			// Without a match the subfields of the right field are never queued, so the walk does
			// not descend into it.
			if (leftField == null) {
				processor.accept(ctx, null, rightField.field);
				continue;
			}

			addLeftSubfields(leftFieldIdsToFields, leftField);
			queueRightSubfields(rightFields, rightField);

			processor.accept(ctx, leftField.field, rightField.field);
		}

		ctx.rightField = null;
		// Leftover left fields come out in HashMap iteration order, not record order.
		for (OrderedField unpairedLeftField : leftFieldIdsToFields.values()) {
			ctx.leftField = unpairedLeftField;
			processor.accept(ctx, unpairedLeftField.field, null);
		}

	}

	private static void addLeftTopfields(
			Map<@NonNull FieldId, @NonNull OrderedField> leftFieldMap,
			@Nullable Record record
	) {
		if (record == null)
			return;

		for (Field<?> field : record.getFields()) {
			// put replaces earlier entries, so when two fields share a FieldId only the later one
			// can be paired.
			leftFieldMap.put(field.getFieldId(), new OrderedField(null, field, field.getRepetition()));
		}
	}

	private static void addLeftSubfields(
			Map<@NonNull FieldId, @NonNull OrderedField> leftFieldMap,
			@NonNull OrderedField topfield
	) {
		int i = 0;
		for (Field<?> field : topfield.getFields()) {
			// Subfields get their position as order, for example 2 for the third subfield, while
			// top fields use their repetition.
			leftFieldMap.put(field.getFieldId(), new OrderedField(topfield, field, i++));
		}
	}

	private static void queueRightTopfields(ArrayDeque<@NonNull OrderedField> fieldsToProcess,
											@NonNull Record record) {

		for (Field<?> field : record.getFields()) {
			fieldsToProcess.add(new OrderedField(null, field, field.getRepetition()));
		}
	}

	private static void queueRightSubfields(
			ArrayDeque<@NonNull OrderedField> fieldsToProcess,
			OrderedField topfield) {

		int i = 0;
		for (Field<?> field : topfield.getFields()) {
			fieldsToProcess.add(new OrderedField(topfield, field, i++));
		}
	}

	public interface WalkProc {

		void accept(Context ctx, @Nullable Field<?> leftField, @Nullable Field<?> rightField);

	}

	public record OrderedField(
			ComparingRecordWalker.@Nullable OrderedField parentField,
			@NonNull Field<?> field,
			int order) {
		public @NonNull List<@NonNull Field<?>> getFields() {
			return field.getFields();
		}
	}

	public static class Context {
		private @Nullable OrderedField leftField;
		private @Nullable OrderedField rightField;

		public @Nullable Field<?> getLeftFieldParent() {
			return ObjectUtil.elvis(leftField, OrderedField::parentField, OrderedField::field);
		}
	}

}
