/*
 * Loads all localizations, keeps those matching the caller's predicate, sorts them by code and
 * converts each one into a LocalizationResponse.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.localization.Localization;
import cz.sollania.portaro.localization.LocalizationLoader;
import cz.sollania.portaro.view.web.rest.LocalizationResponse;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class LocalizationFilterHelper {

    @NonNull private final LocalizationLoader localizationLoader;
    @NonNull private final Converter<Localization, LocalizationResponse> localizationToLocalizationResponseConverter;

    public List<LocalizationResponse> filterLocalizations(final Predicate<Localization> filter) {
        // Filtering runs before sorting, so only matched entries are compared. A null code makes
        // the comparator throw NullPointerException, and so does a null predicate passed to
        // filter.
        final List<Localization> localizationList = localizationLoader.getAll().stream()
                .filter(filter)
                .sorted(Comparator.comparing(Localization::code))
                .collect(Collectors.toList());
        return ListUtil.convert(localizationList, localizationToLocalizationResponseConverter);
    }

}
