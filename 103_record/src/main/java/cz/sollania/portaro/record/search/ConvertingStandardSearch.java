/*
 * Wraps another standard search and converts each page of its results to another item type,
 * reusing the rest of the delegate's result. The three factories turn a plain Spring converter
 * (context ignored), a department-aware function, or a function that also takes a user
 * authentication into one contextual list converter. loadResult delegates first and converts the
 * page's item list in one call. It then requires the converted list to be the same length as the
 * original.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ConvertingStandardSearch<SOURCE_ITEM, TARGET_ITEM, PAGING extends Paging>
  extends AbstractStandardSearch<MapBackedParams, TARGET_ITEM, PAGING>
  implements Search<MapBackedParams, TARGET_ITEM, PAGING> {

  @NonNull
  private final AbstractStandardSearch<MapBackedParams, SOURCE_ITEM, PAGING> delegate;
  /**
   * Gets the whole page list in one call; its output must have one item per input item, or
   * loadResult fails its state assertion.
   */
  @NonNull
  private final ContextualFunction<@NonNull ? super List<SOURCE_ITEM>, Department, @NonNull List<TARGET_ITEM>> resultListConverter;

  public static <SOURCE_ITEM, TARGET_ITEM, PAGING extends Paging> ConvertingStandardSearch<SOURCE_ITEM, TARGET_ITEM, PAGING> of(
      @NonNull final AbstractStandardSearch<MapBackedParams, SOURCE_ITEM, PAGING> delegate,
      @NonNull final Converter<@NonNull ? super List<SOURCE_ITEM>, @NonNull List<TARGET_ITEM>> resultListConverter
  ) {
    return new ConvertingStandardSearch<>(
        delegate,
        ContextIgnoringContextualFunction.ofNullableReturningFunction(resultListConverter::convert)
    );
  }

  public static <SOURCE_ITEM, TARGET_ITEM, PAGING extends Paging> ConvertingStandardSearch<SOURCE_ITEM, TARGET_ITEM, PAGING> of(
      @NonNull final AbstractStandardSearch<MapBackedParams, SOURCE_ITEM, PAGING> delegate,
      @NonNull final ContextualFunction<@NonNull ? super List<SOURCE_ITEM>, Department, @NonNull List<TARGET_ITEM>> resultListConverter
  ) {
    return new ConvertingStandardSearch<>(
        delegate,
        resultListConverter
    );
  }

  public static <SOURCE_ITEM, TARGET_ITEM, PAGING extends Paging> ConvertingStandardSearch<SOURCE_ITEM, TARGET_ITEM, PAGING> ofAuthenticated(
      @NonNull final AbstractStandardSearch<MapBackedParams, SOURCE_ITEM, PAGING> delegate,
      @NonNull final ContextualBiFunction<@NonNull ? super List<SOURCE_ITEM>, UserAuthentication, Department, @NonNull List<TARGET_ITEM>> resultListConverter,
      @NonNull final UserAuthentication currentAuth
  ) {
    // currentAuth is captured here, so every page this search converts uses the authentication
    // given at creation, not one looked up per call.
    return new ConvertingStandardSearch<>(
        delegate,
        (in, ctx) -> resultListConverter.getOn(in, currentAuth, ctx)
    );
  }

  @Override
  public InternalSearchResult<TARGET_ITEM, MapBackedParams, PAGING> loadResult(
      final PAGING paging,
      final SortingItem sorting,
      final MapBackedParams params,
      final Department ctx,
      final CacheMode cacheMode
  ) {
    final InternalSearchResult<SOURCE_ITEM, MapBackedParams, PAGING> originalResult = delegate.loadResult(paging, sorting, params, ctx, cacheMode);
    final List<TARGET_ITEM> convertedItems = resultListConverter.getOn(originalResult.content().getItems(), ctx);
    // Assert.state throws IllegalStateException on a mismatch, and the message supplier runs only
    // then. A converter that drops items, for example returning 9 for a page of 10, fails here
    // instead of shrinking the page.
    Assert.state(originalResult.content().size() == convertedItems.size(), () -> "Size of converted search items (%s) is not same as original (%s)".formatted(convertedItems.size(), originalResult.content().size()));
    // Only the item list is replaced; the delegate's result object supplies everything else
    // through withModifiedContent.
    return originalResult.withModifiedContent(originalResult.content().withItems(convertedItems));
  }

  @Override
  public void close() {
    // Closes the wrapped search before this search's own resources.
    delegate.close();
    super.close();
  }
}
