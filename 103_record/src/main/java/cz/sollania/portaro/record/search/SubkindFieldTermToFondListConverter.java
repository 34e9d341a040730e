/*
 * Rewrites a search term on the subkind field into a term on the fond field, whose In matcher
 * lists the enabled fonds of that subkind. convert checks the field and then dispatches on the
 * matcher. An Eq value is treated as one subkind string and an In value as a list of them. Both go
 * through streamKindToFonds, which filters the provider's enabled fonds. A different field, a
 * different matcher or an unknown subkind name raises an exception instead of returning a
 * restriction.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"enabledFondsProvider"}))
public class SubkindFieldTermToFondListConverter implements Converter<Term<SearchField>, Restriction<? extends SearchField>> {

  @NonNull
  private final AllValuesProvider<Fond> enabledFondsProvider;

  @Override
  public Restriction<? extends SearchField> convert(@NonNull Term<SearchField> source) {
    SearchField field = source.field();
    SearchMatcher matcher = source.matcher();
    // Only subkind terms are accepted; a term on any other field raises a ConversionException.
    if (!field.equals(StaticSearchFields.SUBKIND)) {
      throw new ConversionException("Field must be " + StaticSearchFields.SUBKIND);
    }
    if (matcher instanceof Eq eq) {
      return eqKindToInFondsTerm(eq);
    }
    if (matcher instanceof In in) {
      return inKindToInFondsTerm(in);
    }
    // Matchers other than Eq and In have no fond mapping, so they fail here.
    throw new IllegalStateException(String.format("Illegal matcher %s for search field %s", matcher, field));
  }

  @SuppressWarnings("unchecked")
  private Term<SearchField> inKindToInFondsTerm(In matcher) {
    Object value = matcher.value();
    Assert.isInstanceOf(List.class, value, () -> String.format("Value type %s must be list for kind field", value));
    // Each list element is used as a subkind string, and the fond lists of all subkinds are
    // concatenated in list order. An empty list yields an In term with no fonds.
    List<Fond> fonds = ((List<String>) value).stream()
        .flatMap(this::streamKindToFonds)
        .toList();
    return new Term<>(RecordConstants.SearchFields.FOND, new In(fonds));
  }

  private Term<SearchField> eqKindToInFondsTerm(Eq matcher) {
    Object value = matcher.value();
    Assert.isInstanceOf(String.class, value, () -> String.format("Value type %s must be of String for kind field", value));
    List<Fond> fonds = streamKindToFonds((String) value).toList();
    return new Term<>(RecordConstants.SearchFields.FOND, new In(fonds));
  }

  // Only "document" and "authority" are recognised. Each call reads the provider's full enabled
  // list again and keeps the fonds passing Fond::isOfDocument or Fond::isOfAuthority.
  private Stream<Fond> streamKindToFonds(String kind) {
    return switch (kind) {
      case "document" ->
          enabledFondsProvider.getAll().stream().filter(Fond::isOfDocument);
      case "authority" ->
          enabledFondsProvider.getAll().stream().filter(Fond::isOfAuthority);
      default -> throw new UnsupportedOperationException(String.format("Subkind %s is not supported for converting to fond list", kind));
    };
  }
}
