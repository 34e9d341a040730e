/*
 * Wraps a list of field groups from one record detail and offers queries, filters and text edits
 * over their raw values. Subclasses supply the backing list through getAll(), and every other
 * member reads or changes that list. Filtering and converting methods build new groups with
 * MultipleValFieldGroup.create, passing along the same originalDetail. Text edits (replaceAll,
 * replaceFirst, purify) change each single group in place and return this. Sibling lookups search
 * the whole originalDetail tree, not just this group, through the finders built by by().
 */
package cz.sollania.portaro.record.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldFinder;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Slf4j
public abstract class ValFieldGroup implements Iterable<SingleValFieldGroup> {

    /**
     * Single-character endings that purify strips from the end of a value, one at a time, until
     * none is left.
     */
    public static final Set<String> PURIFY_BLACKLIST_CHARS = Set.of(
            "/", ":", "=", ",", ";", "."
    );

    /**
     * Lowercase endings that make purify leave a value's trailing punctuation alone; they are
     * matched with endsWith against the lowercased value, so "Ed." matches "ed.", and "brazil."
     * matches "il.".
     */
    public static final Set<String> PURIFY_ALLOWED_ABBRIEVIATIONS = Set.of(
            "kol.", "ed.", "red.", "rev.", "překl.", "přel.", "il.", "fot.", "graf.", "vyd.", "komp.", "zprac.", "aut.", "scén.", "rež.", "hud.", "např.", "apod.", "atd.", "aj.",
            "et al.", "trans.", "comp.", "dir.",
            // cyril
            "г.", "в.");

    /**
     * Root container handed to every group this one creates; getSiblingsOfCode and
     * filterSiblingContains search its whole field tree.
     */
    @JsonIgnore
    @NonNull
    @Getter
    ViewableFieldContainer originalDetail;

    public abstract List<SingleValFieldGroup> getAll();

    protected Stream<SingleValFieldGroup> stream() {
        return getAll().stream();
    }

    /**
     * Checks the upper bound before emptiness, so an empty group fails with the out-of-bounds
     * message; a negative index is left to List.get to reject.
     */
    public SingleValFieldGroup getSingle(int index) {
        if (index >= getSize()) {
            throw new IllegalArgumentException("Index is out of bounds of valfieldgroup");
        }
        if (getAll().isEmpty()) {
            throw new IllegalArgumentException("Valfieldgroup is empty");
        }
        return getAll().get(index);
    }

    /**
     * Unlike getSingle, an index past the end gives a fresh MultipleValFieldGroup built from
     * originalDetail alone instead of throwing.
     */
    public ValFieldGroup get(int index) {
        if (index >= getSize()) {
            return new MultipleValFieldGroup(originalDetail);
        }
        return getAll().get(index);
    }

    public ValFieldGroup getFirst() {
        return get(0);
    }

    public int getSize() {
        return getAll().size();
    }

    /**
     * Delegates to each single group's own isEmpty; a group with no members counts as empty,
     * because allMatch on an empty stream is true.
     */
    public boolean isEmpty() {
        return getAll().stream().allMatch(ValFieldGroup::isEmpty);
    }

    public boolean isAny() {
        return !isEmpty();
    }

    /**
     * @deprecated use {@link #containsOfCode(String)}
     */
    @Deprecated
    public boolean containsField(int fieldNumber) {
        log.warn("Deprecated usage of {}.containsField({}) ! Use containsOfCode()", getClass().getSimpleName(), fieldNumber);
        // Turns the old numeric field number into a code by prepending
        // FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX, then matches it like containsOfCode.
        return getAll().stream().anyMatch(By.code(FieldTypeId.NEW_DOCUMENT_NUMBER_PREFIX + fieldNumber));
    }

    public boolean containsOfCode(String code) {
        return getAll().stream().anyMatch(By.code(code));
    }

    public void add(List<ViewableField> valfields) {
        // Wraps each field in a new SingleValFieldGroup tied to originalDetail; the list that
        // getAll() returns must be mutable.
        getAll().addAll(ListUtil.convertStrict(valfields, vf -> new SingleValFieldGroup(originalDetail, vf)));
    }

    public String getRaw() {
        return RecordDetailRawPrinter.printGroup(this);
    }

    @Nullable
    @JsonIgnore
    public UUID getRecordId() {
        // The base group reports no record id.
        return null;
    }

    public String getTrimmedValidedRaw() {
        return RecordDetailPlainHtmlPrinter.printGroup(this);
    }

    @Override
    public Iterator<SingleValFieldGroup> iterator() {
        return getAll().iterator();
    }

    @Override
    public String toString() {
        return getRaw();
    }

    public boolean contains(final String infix) {
        return ListUtil.isAnyTrue(getAll(), s -> s.getRaw().contains(infix));
    }

    public boolean startsWith(final String prefix) {
        return ListUtil.isAnyTrue(getAll(), s -> s.getRaw().startsWith(prefix));
    }

    public ValFieldGroup replaceAll(String regex, String replacement) {
        for (SingleValFieldGroup vfg : this) {
            vfg.modify(vfg.getRaw().replaceAll(regex, replacement));
        }
        return this;
    }

    public ValFieldGroup replaceFirst(String regex, String replacement) {
        for (SingleValFieldGroup vfg : this) {
            vfg.modify(vfg.getRaw().replaceFirst(regex, replacement));
        }
        return this;
    }

    /**
     * A null code collects every sibling of each member; a code keeps only siblings with that
     * code. Results from all members are concatenated in order, and duplicates are not removed.
     */
    public ValFieldGroup getSiblingsOfCode(@NullableNotBlank String code) {
        List<ViewableField> resultFields = stream()
                .flatMap(valField -> createCommonParentFinder(valField, code).findIn(originalDetail))
                .toList();
        return new MultipleValFieldGroup(originalDetail, resultFields);
    }

    /**
     * Example: "Praha :" is trimmed, loses ":" and is trimmed again to "Praha". "Novák, ed." ends
     * with "ed." and keeps its period.
     */
    public ValFieldGroup purify() {
        for (SingleValFieldGroup vfg : this) {
            String s = vfg.getRaw();
            s = s.trim();

            String lower = s.toLowerCase();
            boolean endsWithAbbreviation = PURIFY_ALLOWED_ABBRIEVIATIONS.stream().anyMatch(lower::endsWith);

            if (!endsWithAbbreviation) {
                // The loop re-trims after each removal, so a blank between two blacklisted
                // characters does not stop the stripping; a value made only of them ends up empty.
                while (!s.isEmpty() && PURIFY_BLACKLIST_CHARS.contains(String.valueOf(s.charAt(s.length() - 1)))) {
                    s = s.substring(0, s.length() - 1);
                    s = s.trim();
                }
            }
            vfg.modify(s);
        }
        return this;
    }

    public ValFieldGroup filter(Predicate<? super SingleValFieldGroup> filter) {
        var collect = getAll().stream()
                .filter(filter)
                .toList();
        return MultipleValFieldGroup.create(originalDetail, collect);
    }

    public ValFieldGroup modify(Converter<SingleValFieldGroup, SingleValFieldGroup> converter) {
        return MultipleValFieldGroup.create(originalDetail, ListUtil.convert(getAll(), converter));
    }

    public ValFieldGroup filterStartsWith(final String prefix) {
        return filter(f -> f.startsWith(prefix));
    }

    public ValFieldGroup filterContains(final String infix) {
        return filter(vf -> vf.contains(infix));
    }

    public ValFieldGroup filterAutonomous() {
        return filter(By.autonomous());
    }

    public ValFieldGroup filterHasCode(final String code) {
        // A member with a null code is normalized by StringUtil.notNullString before the
        // comparison, so it does not throw.
        return filter(vf -> StringUtil.notNullString(vf.getCode()).equals(code));
    }

    public ValFieldGroup filterHasAnyCode(final Collection<String> codes) {
        return filter(By.anyCode(codes));
    }

    public ValFieldGroup filterSiblingContains(@NonNull String infix) {
        return filterSiblingContains(infix, null);
    }

    /**
     * Finds siblings (of any code, or of codeToSearchIn) whose raw text contains infix. It then
     * keeps the members of this group that share a parent field with any such sibling. Each member
     * appears once, in the order it is first found.
     */
    public ValFieldGroup filterSiblingContains(@NonNull String infix, @NullableNotBlank String codeToSearchIn) {
        List<SingleValFieldGroup> resultSingles = new ArrayList<>();

        ValFieldGroup matchingSiblings = getSiblingsOfCode(codeToSearchIn).filterContains(infix);
        for (SingleValFieldGroup matchingSibling : matchingSiblings) {

            ValFieldGroup allSiblings = filter(By.parentFieldId(matchingSibling.getFieldId().existingParent()));

            for (SingleValFieldGroup sibling : allSiblings) {
                ListUtil.addIfNotContains(resultSingles, sibling);
            }
        }

        return MultipleValFieldGroup.create(originalDetail, resultSingles);
    }

    public ValFieldGroup filterNotIn(final ValFieldGroup valFieldGroup) {
        // Members are compared by getId, not by raw text, so equal values with different ids are
        // kept.
        return filter(vf -> valFieldGroup.getAll().stream().noneMatch(singleValFieldGroup -> singleValFieldGroup.getId().equals(vf.getId())));
    }

    public ValFieldGroup filterEquals(final String val) {
        return filter(vf -> vf.getRaw().equals(val));
    }


    @NonNull
    private static FieldFinder<ViewableFieldContainer, ViewableField> createCommonParentFinder(@NonNull ViewableFieldable field, @NullableNotBlank String codeToSearchIn) {
        if (codeToSearchIn == null) {
            return by(By.siblingOf(field.getFieldId()));
        }
        else {
            return by(By.siblingOfCode(field.getFieldId(), codeToSearchIn));
        }
    }

    public static <F extends ViewableField> FieldFinder<ViewableFieldContainer, F> by(@NonNull final Predicate<ViewableField> predicate) {
        return new FieldFinder<>() {

            @Override
            public Stream<F> findIn(ViewableFieldContainer fieldContainer) {
                // Walks the container's fields and, through ViewableField::streamFields, all
                // nested subfields, then casts each match to the caller's requested type without
                // checking it.
                return ListUtil.<ViewableField>nestedBrowseExt(fieldContainer.streamFields(), ViewableField::streamFields)
                        .filter(vf -> predicate.test(vf)).map(vf -> (F) vf);
            }

            @Override
            public String toString() {
                return "By{%s}".formatted(predicate);
            }
        };
    }
}
