/*
 * Turns one authority record into its historical places, one per non-empty 370 field, each with
 * its own new id. The name, place types, profession and sex come from the whole record and are
 * shared by all its places. Years and coordinates come from that 370 field, and coordinates may
 * need a geocoder call. A 370 field that fails to convert is logged and added to the shared report
 * instead of stopping the record. The returned result carries both the places that were built and
 * that report.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.maps.Coordinates;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldFinder;
import cz.sollania.portaro.record.detail.FieldFinders;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.MissingFieldException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class AuthorityToHistoricalPlacesConverter implements Converter<Record, HistoricalPlaceConvertingResult> {

    /**
     * Record query paths for the name. The alternative is read only when the first yields an empty
     * string.
     */
    public static final String LIBRARY_NAME = "a100.[a,b]";
    public static final String LIBRARY_NAME_ALTERNATIVE = "a110.[a,b]";
    public static final Integer LIBRARY_TYPE_FIELD_NUMBER = 386;
    private static final FieldTypeId LIBRARY_TYPE_FIELD_TYPE = FieldTypeId.top("a386");
    /**
     * The "main" subfield of 386 holds the link of a complex field.
     */
    private static final FieldTypeId LIBRARY_TYPE_REFHOLDER_SUBFIELD_TYPE = LIBRARY_TYPE_FIELD_TYPE.sub("main");
    /** The refholder of a complex link, or $a itself when it is a simple authority link (^a chr(2) in kataut_1, as the refill picks the authorities too). */
    public static final FieldFinder<FieldContainer, Field<?>> LIBRARY_TYPE_MAIN_FINDER = FieldFinders.by(By.<Field<?>>typeId(LIBRARY_TYPE_REFHOLDER_SUBFIELD_TYPE).or(By.typeId(LIBRARY_TYPE_FIELD_TYPE.sub("a"))));

    /**
     * In the 370 field, $s holds the start date, $t the end date, $f the city or coordinates, and
     * $c the country.
     */
    public static final FieldTypeId SPACETIME_FIELD = FieldTypeId.top("a370");
    public static final FieldTypeId SPACETIME_FROM_DATE_SUBFIELD = SPACETIME_FIELD.sub("s");
    public static final FieldTypeId SPACETIME_TO_DATE_SUBFIELD = SPACETIME_FIELD.sub("t");
    public static final FieldTypeId SPACETIME_CITY_SUBFIELD = SPACETIME_FIELD.sub("f");
    public static final FieldTypeId SPACETIME_COUNTRY_SUBFIELD = SPACETIME_FIELD.sub("c");
    public static final FieldFinder<FieldContainer, Field<?>> SPACETIME_FIELD_FINDER = FieldFinders.byDeepTypeId(SPACETIME_FIELD);
    public static final FieldFinder<FieldContainer, Field<?>> SPACETIME_FROM_DATE_SUBFIELD_FINDER = FieldFinders.byDeepTypeId(SPACETIME_FROM_DATE_SUBFIELD);
    public static final FieldFinder<FieldContainer, Field<?>> SPACETIME_TO_DATE_SUBFIELD_FINDER = FieldFinders.byDeepTypeId(SPACETIME_TO_DATE_SUBFIELD);

    /** The a, e and f of the 370 field of the given repetition. */
    public static final String PLACE = "370#%s.aef";
    public static final String PROFESSION = "374.a";
    public static final String SEX = "375.a";

    /**
     * Turns a 370 field into coordinates, either from the text of its $f subfields or through the
     * geocoder.
     */
    @NonNull
    private final CoordinatesFromFieldFinder coordinatesFromDatafieldFinder;

    /**
     * Maps a linked authority id to a place type. A null result is dropped from the types.
     */
    @NonNull
    private final Converter<UUID, PlaceType> placeTypeConverter;

    /**
     * Supplies the provenience type added when no 386 link resolves to one.
     */
    @NonNull
    private final Provider<@NonNull ProvenienceType> defaultProvenienceTypeProvider = ProvenienceType.DEFAULT_PROVIDER;

    @Override
    public HistoricalPlaceConvertingResult convert(Record authority) throws MissingFieldException {
        // A single report collects errors from every 370 field of this record.
        final HistoricalPlaceUpdaterReport report = HistoricalPlaceUpdaterReport.getEmptyReport();
        final UUID recordId = authority.getId();
        final String name = getName(authority);
        // The name and types are read once, before the per-field loop, so a failure here aborts
        // the whole record rather than one place.
        final List<PlaceType> types = getTypes(authority);

        // Only non-empty 370 fields are converted, so an authority with none yields an empty list
        // and an empty report.
        final List<Field<?>> fields370 = SPACETIME_FIELD_FINDER.findNotEmptyIn(authority.getDetail()).toList();
        final List<HistoricalPlace> historicalPlaces = fields370.stream()
                .map(f370 -> {
                    try {
                        final int fromYear = getFromYear(f370);
                        final Integer toYear = getToYear(f370);
                        final Coordinates coordinates = coordinatesFromDatafieldFinder.find(f370);
                        // Each place gets a fresh identifier, so converting the same record twice
                        // produces different ids.
                        return new HistoricalPlace(UuidGenerator.forIdentifier(), name, recordId, fromYear, toYear, types, coordinates, getPlace(authority, f370), getProfession(authority), getSex(authority));
                    } catch (MissingFieldException e) {
                        log.warn("Problem while getting coordinates - missing field {} of {}: {}", f370, authority, e.getMessage());
                        report.addError(recordId, e.getMessage());
                        return null;
                    } catch (Exception e) {
                        log.warn("Problem while getting coordinates of {} {}: {}", authority, f370, e.getMessage(), e);
                        report.addError(recordId, e.getMessage());
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return new HistoricalPlaceConvertingResult(historicalPlaces, report);
    }

    private String getName(Record authority) {
        String name = authority.query(LIBRARY_NAME).getRaw();
        if (name.isEmpty()) {
            name = authority.query(LIBRARY_NAME_ALTERNATIVE).getRaw();
        }
        return name;
    }

    private List<PlaceType> getTypes(Record authority) {
        // Both the refholder and $a of every 386 occurrence are candidates. Only those carrying a
        // record link are converted.
        final Stream<Field<?>> f386MainAll = LIBRARY_TYPE_MAIN_FINDER.findIn(authority.getDetail());
        final List<PlaceType> placeTypes = f386MainAll
                .filter(Field::hasRecordLink)
                .map(field -> placeTypeConverter.convert(field.getExistingRecordLink().id().id()))
                .filter(Objects::nonNull)
                .distinct() // a complex link holds the type in both its refholder and its $a
                .toList();

        // An authority with no 386 link to a provenience type gets the default provenience type too,
        // as it is shown (HistoricalPlace.type), so a search by that type finds it.
        if (placeTypes.stream().noneMatch(ProvenienceType.class::isInstance)) {
            // The default type is put first, ahead of the linked types.
            return Stream.concat(Stream.of(defaultProvenienceTypeProvider.get()), placeTypes.stream()).toList();
        } else {
            return placeTypes;
        }
    }

    /**
     * The start year is the beginning of the $s range: "1100-1149" gives 1100, and "15. stol."
     * gives 1401. A blank $s makes getRange throw.
     */
    private int getFromYear(Field<?> f370) throws MissingFieldException {
        final Field<?> subfield = SPACETIME_FROM_DATE_SUBFIELD_FINDER.getFirstIn(f370);
        return getRange(Objects.requireNonNull(subfield.getRaw())).from();
    }

    /**
     * The $t subfield is optional. Without it the place has no end year. With it, the end of the
     * range is used, so "15. stol." gives 1500 and "1001" gives 1001.
     */
    private Integer getToYear(Field<?> f370) {
        final Optional<Field<?>> subfield = SPACETIME_TO_DATE_SUBFIELD_FINDER.findFirstIn(f370);
        if (subfield.isEmpty()) {
            return null;
        } else {
            return getRange(Objects.requireNonNull(subfield.get().getRaw())).to();
        }
    }

    /**
     * Zpracuje řetězce typu:
     *
     * 1100-1149
     * 15. stol.
     * 1001
     */
    private Range getRange(@NonNull String rangeString) {
        // Trimming first means a string of only spaces fails the assertion rather than the digit
        // search.
        rangeString = rangeString.trim();
        Assert.hasLength(rangeString, "Range string cannot be blank or empty");
        // The first run of digits is the first year; in "1100-1149" the second run is the last
        // year, so that string is 1100–1149.
        final Matcher matcher = Pattern.compile("(\\d+)").matcher(rangeString);
        if (!matcher.find()) {
            throw new IllegalArgumentException(String.format("Cannot parse year range from \"%s\"", rangeString));
        }
        final int parsedNumber = Integer.parseInt(matcher.group(1));
        // A century is read from its first number: "15. stol." gives 100 × 14 + 1 = 1401 through
        // 100 × 15 = 1500.
        if (rangeString.contains("stol.")) {
            int from = 100 * (parsedNumber - 1) + 1;
            int to = 100 * parsedNumber;
            return new Range(from, to);
        } else {
            // A second run of digits is the end year. With only one, as in "1001", the range is
            // 1001–1001. This second find continues after the first match.
            return new Range(parsedNumber, matcher.find() ? Integer.parseInt(matcher.group(1)) : parsedNumber);
        }
    }

    /**
     * The repetition index selects the 370 occurrence being converted, so each place reports its
     * own $a, $e and $f.
     */
    private String getPlace(Record authority, Field<?> f370) {
        // the place of the converted 370 field, as its years and coordinates are
        return authority.query(PLACE.formatted(f370.getRepetition())).getRaw();
    }

    private String getProfession(Record authority) {
        return authority.query(PROFESSION).getRaw();
    }

    private String getSex(Record authority) {
        return authority.query(SEX).getRaw();
    }

    /**
     * Both bounds are inclusive years.
     */
    private record Range(int from, int to) {}

}
