/*
 * Abstract view over the single value-field groups taken from one record detail (originalDetail),
 * which every derived group carries along. Subclasses supply the backing list through getAll, and
 * most other methods read that list for size, emptiness, iteration, printing or matching on raw
 * text. The filter methods build new groups through MultipleValFieldGroup.create on the same
 * originalDetail. replaceAll, replaceFirst and purify instead rewrite each single in place through
 * modify and return this, so calls can be chained. add writes straight into the list returned by
 * getAll, so it relies on that list being mutable and live.
 */
package cz.sollania.portaro.record.query;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ListUtil.isAnyTrue;
import static cz.sollania.portaro.commons.util.StringUtil.notNullString;
import static java.lang.String.valueOf;

@AllArgsConstructor
public abstract class ValFieldGroup implements Iterable<SingleValFieldGroup> {

    /**
     * Detail that every derived group is built from; filterSiblingContains also reads parent
     * fields from it to compare indicators.
     */
    @Getter
    @JsonIgnore
    @NonNull
    private final FieldContainer<ViewableField> originalDetail;

    public abstract List<SingleValFieldGroup> getAll();

    /** @deprecated you should use more expressive getAll() method */
    @Deprecated
    public List<? extends Fieldable<?>> getFields() {
        return getAll();
    }

    public SingleValFieldGroup getSingle(int index) {
        // An index at or past the size throws IllegalArgumentException here, whereas get returns a
        // fallback group for the same index.
        if(index >= getSize()) throw new IllegalArgumentException("Index is out of bounds of valfieldgroup");
        if(getAll().isEmpty()) throw new IllegalArgumentException("Valfieldgroup is empty");
        return getAll().get(index);
    }

    public ValFieldGroup get(int index) {
        // Past the end, a new MultipleValFieldGroup built from only originalDetail is returned
        // instead of throwing, so getFirst on a group with no singles still yields a group.
        if(index >= getSize()) return new MultipleValFieldGroup(originalDetail);
        return getAll().get(index);
    }

    public ValFieldGroup getFirst() {
        return get(0);
    }

    @JsonIgnore
    public FieldContainer<Field<?, ?>> getParent() {
        throw new UnsupportedOperationException(String.format("getParent() is forbidden in %s", getClass()));
    }

    public int getSize() {
        return getAll().size();
    }

    public boolean isEmpty() {
        // Recursive over the singles; a group with no singles counts as empty because allMatch on
        // an empty stream is true.
        return getAll().stream().allMatch(ValFieldGroup::isEmpty);
    }

    public boolean isAny() {
        return !isEmpty();
    }

    public boolean containsField(int fieldNumber) {
        // The number is compared as its decimal string against each single's code, e.g. 245 is
        // looked up as "245".
        return getAll().stream().anyMatch(By.code(valueOf(fieldNumber)));
    }

    /**
     * WARN: use very carefully in order to preserve valfield group integrity
     */
    public void add(List<ViewableField> valfields) {
        getAll().addAll(ListUtil.convert(valfields, valfield -> new SingleValFieldGroup(originalDetail, valfield)));
    }

    public String getRaw() {
        return RecordDetailRawPrinter.printGroup(this);
    }

    @Nullable
    public UUID getRecordId() {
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
        // True when at least one single's raw text contains the infix; singles are tested one by
        // one, not the joined text of the group.
        return isAnyTrue(getAll(), single -> single.getRaw().contains(infix));
    }

    public boolean startsWith(final String prefix) {
        return isAnyTrue(getAll(), single -> single.getRaw().startsWith(prefix));
    }

    public ValFieldGroup replaceAll(String regex, String replacement) {
        // Each single is rewritten in place with String.replaceAll on its raw text, so regex is a
        // java.util.regex pattern and replacement may use $1-style group references.
        for (SingleValFieldGroup single : this) {
            single.modify(single.getRaw().replaceAll(regex, replacement));
        }
        return this;
    }

    public ValFieldGroup replaceFirst(String regex, String replacement) {
        for (SingleValFieldGroup single : this) {
            single.modify(single.getRaw().replaceFirst(regex, replacement));
        }
        return this;
    }

    public ValFieldGroup purify() {
        for (SingleValFieldGroup single : this) {
            String s = single.getRaw();
            s = s.trim();
            Set<String> blacklist = Set.of("/",":","=",",",";");
            // Strips one trailing separator at a time and trims again, so "Title / :" becomes
            // "Title / ", then "Title /", then "Title"; the isEmpty check ends the loop on a
            // string made only of separators, which ends up as "".
            while(s.isEmpty() == false && blacklist.contains(valueOf(s.charAt(s.length()-1)))) {
                s = s.substring(0, s.length()-1);
                s = s.trim();
            }
            single.modify(s);
        }
        return this;
    }

    public ValFieldGroup filter(Predicate<SingleValFieldGroup> filter) {
        // Keeps the singles in their original order in a new group on the same detail; this group
        // is left unchanged.
        final List<SingleValFieldGroup> collect = getAll().stream().filter(filter).collect(Collectors.toList());
        return MultipleValFieldGroup.create(originalDetail, collect);
    }

    public ValFieldGroup modify(Converter<SingleValFieldGroup, SingleValFieldGroup> converter) {
        // Applies the converter to each single and wraps whatever it returns in a new group; this
        // group's list is not altered.
        return MultipleValFieldGroup.create(originalDetail, ListUtil.convert(getAll(), converter));
    }

    public ValFieldGroup filterStartsWith(final String prefix) { return filter(f -> f.startsWith(prefix)); }

    public ValFieldGroup filterContains(final String infix) {
        return filter(vf -> vf.contains(infix));
    }

    public ValFieldGroup filterHasNumber(final int number) {
        return filter(vf -> vf.getNumber().equals(valueOf(number)));
    }
    
    public ValFieldGroup filterHasCode(final String code) {
        return filter(vf -> notNullString(vf.getCode()).equals(code));
    }

    public ValFieldGroup filterHasAnyCode(final Collection<String> codes) { return filter(By.anyCode(codes)); }

    public ValFieldGroup filterSiblingContains(final String infix) {
        return filterSiblingContains(infix, "");
    }

    /**
     * Finds matching subfields and returns every sibling under the same parent field of each
     * match, so one match pulls in its whole field. When codeToSearchIn is "ind1" or "ind2", a
     * subfield matches if that indicator of its parent field equals the first character of infix.
     * Otherwise it matches if its raw text contains infix, narrowed to code codeToSearchIn when
     * that is non-empty.
     */
    public ValFieldGroup filterSiblingContains(final String infix, final String codeToSearchIn) {
        List<SingleValFieldGroup> resultSingles = new ArrayList<>();

        ValFieldGroup foundSubfields = this;
        // Only singles of kind "SUBFIELD" are candidates, because siblings are found through a
        // parent field.
        foundSubfields = foundSubfields.filter(object -> notNullString(object.getKind()).equals("SUBFIELD"));
        if (StringUtil.hasLength(codeToSearchIn) && (codeToSearchIn.equals("ind1") || codeToSearchIn.equals("ind2"))) {
            // Only the first character of infix is compared, e.g. infix "1x" matches indicator 1;
            // an empty infix throws StringIndexOutOfBoundsException here.
            char requiredIndValue = infix.charAt(0);
            foundSubfields = foundSubfields.filter(foundSubfield -> {
                // The parent is looked up in originalDetail, not in this group, by the subfield's
                // level-1 marc id ancestor, so its indicators are read even when the parent field
                // itself is not among these singles.
                ViewableField parentField = originalDetail
                        .getFirstField(By.marcId(foundSubfield.getMarcId().getParentOfLevel(1)))
                        .get();
                Indicator parentFieldIndicator = codeToSearchIn.equals("ind1") ? parentField.getInd1() : parentField.getInd2();
                return parentFieldIndicator.getId().equals(requiredIndValue);
            });
        } else {
            foundSubfields = foundSubfields.filterContains(infix);
            if (StringUtil.hasLength(codeToSearchIn)) {
                foundSubfields = foundSubfields.filter(By.code(codeToSearchIn));
            }
        }

        for (SingleValFieldGroup current : foundSubfields) {
            // Siblings come from this whole group, not only the matches, and addIfNotContains
            // keeps each one once when several matches share a parent; order follows first
            // appearance.
            final ValFieldGroup allSiblings = filter(By.parentMarcId(current.getMarcId().getParent()));
            for (SingleValFieldGroup sibling : allSiblings) {
                ListUtil.addIfNotContains(resultSingles, sibling);
            }
        }

        return MultipleValFieldGroup.create(originalDetail, resultSingles);
    }

    public ValFieldGroup filterNotIn(final ValFieldGroup valFieldGroup) {
        // Membership is decided by getId, so a single with the same raw text but a different id is
        // kept.
        return filter(vf -> valFieldGroup.getAll().stream().noneMatch(singleValFieldGroup -> singleValFieldGroup.getId().equals(vf.getId())));
    }

    public ValFieldGroup filterEquals(final String val) {
        return filter(vf -> vf.getRaw().equals(val));
    }

}
