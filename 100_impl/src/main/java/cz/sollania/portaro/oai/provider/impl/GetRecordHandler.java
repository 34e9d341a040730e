/*
 * Answers an OAI-PMH GetRecord request. handle checks the required arguments, loads the record
 * export named by the request's set, and turns the OAI identifier into a record UUID. It then has
 * the converter build the metadata response and tells the export listener which record was sent.
 * Identifier resolution first tries the department's kinded-id pattern and then its record-id
 * pattern. Both go through parse, which turns a pattern with a {placeholder} into a regex that
 * captures the id.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.RegExpUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.model.GetRecordResponse;
import cz.sollania.portaro.oai.model.RecordResponse;
import cz.sollania.portaro.oai.provider.OaiException;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;
import cz.sollania.portaro.oai.provider.impl.record.FormattedRecordResponseConverter;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordId;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.listener.RecordExportListener;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@RequiredArgsConstructor
@Slf4j
public class GetRecordHandler implements VerbHandler<GetRecordResponse> {

    /**
     * Placeholder names, written in braces inside the department patterns, that mark where the
     * record UUID and the numeric kinded id sit in an OAI identifier.
     */
    @NonNull
    private final String recordIdPatternPlaceholder;

    @NonNull
    private final String kindedIdPatternPlaceholder;

    /**
     * Per-department identifier patterns. Text outside the placeholder is compiled as a regex, so
     * characters such as '.' or '+' keep their regex meaning.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> documentKindedIdPattern;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> recordIdPattern;
    
    @NonNull
    private final ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader;

    /**
     * Resolves a parsed kinded id to a record; only the record's UUID is used from the result.
     */
    @NonNull
    private final ByIdLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;

    @NonNull
    private final FormattedRecordResponseConverter formattedRecordResponseConverter;

    @NonNull
    private final RecordExportListener recordExportListener;

    @Override
    public GetRecordResponse handle(@NonNull OaiCommand command) {
        // Both checks run before any loading, so a request missing either argument gets
        // BAD_ARGUMENT even if its set or identifier is unknown.
        OaiException.throwIf(command.metadataPrefix() == null, ErrorCode.BAD_ARGUMENT, "Required metadataPrefix is missing in the request");
        OaiException.throwIf(command.identifier() == null, ErrorCode.BAD_ARGUMENT, "Required identifier is missing in the request");
        // The request's set value is the id under which the record export is looked up.
        var recordExport = recordExportByOaiSetIdLoader.getById(command.set());
        var updatedRecordId = getUpdatedRecordId(command.identifier(), command.department());
        RecordResponse recordResponse;
        try {
            recordResponse = formattedRecordResponseConverter.toRecordResponse(command.metadataPrefix(), recordExport, updatedRecordId,
                                                                               command.currentAuth(), command.department());
        } catch (ItemNotFoundException e) {
            // a well-formed identifier naming no record of the repository
            throw new OaiException(ErrorCode.ID_DOES_NOT_EXIST, e.getMessage());
        }
        // Reached only after the response was built, so records that failed to convert are never
        // reported as exported; the single UUID is wrapped in a one-element list.
        recordExportListener.recordsExported(List.of(updatedRecordId.getId()), recordExport, command.requesterIp());
        return new GetRecordResponse(recordResponse);
    }

    /**
     * Kinded-id lookup wins when the department's kinded pattern has its placeholder; the UUID
     * pattern is consulted only when that pattern lacks it, because parse throws on a non-matching
     * identifier rather than returning empty.
     */
    private UpdatedRecordId getUpdatedRecordId(@NonNull String oaiRecordId, @NonNull Department currentDepartment) {
        Optional<UUID> recordId = Optional.empty();
        Optional<Integer> documentKindedId = parseDocumentKindedId(oaiRecordId, currentDepartment);
        if (documentKindedId.isPresent()) {
            recordId = Optional.of(nonDetailedDocumentByKindedIdLoader.getById(documentKindedId.get()).getId());
        }
        if (recordId.isEmpty()) {
            // 2. dohledani pres record_id
            recordId = parseRecordId(oaiRecordId, currentDepartment);
        }
        if (recordId.isPresent()) {
            return UpdatedRecordId.ofUnknownUpdateDate(recordId.get());
        }
        // Reached only when neither department pattern contains its placeholder, so no identifier
        // can be resolved at all.
        throw new OaiException(ErrorCode.ID_DOES_NOT_EXIST, "Wrong on inexisting record identifier");
    }

    private Optional<Integer> parseDocumentKindedId(@NonNull String oaiRecordId, @NonNull Department currentDepartment) {
        // A digit run beyond the int range matches the regex, but Integer.parseInt then throws
        // NumberFormatException rather than an OaiException.
        return parse(oaiRecordId, documentKindedIdPattern.getOn(currentDepartment), kindedIdPatternPlaceholder, "[0-9]+", Integer::parseInt);
    }

    private Optional<UUID> parseRecordId(@NonNull String oaiRecordId, @NonNull Department currentDepartment) {
        // The UUID regex accepts only lowercase hex, version digits 1 to 8 (records the program
        // creates have time-ordered ids of version 7) and variant 8, 9, a or b. Any other UUID
        // text fails to match.
        return parse(oaiRecordId, recordIdPattern.getOn(currentDepartment), recordIdPatternPlaceholder, "[0-9a-f]{8}-[0-9a-f]{4}-[1-8][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}", UUID::fromString);
    }

    /**
     * Example: placeholder "kid" and pattern "oai:lib:{kid}" give the regex "oai:lib:" followed by
     * a capturing group of [0-9]+; the identifier "oai:lib:42" then yields group "42" and the
     * result 42.
     */
    @NonNull
    private <T> Optional<T> parse(@NonNull String oaiRecordId, @NonNull String placeholderedPattern,
                                  @NonNull String placeholder, @NonNull String idFormatRegexp,
                                  Function<String, T> stringIdToTargetTypeFunction) {

        // The braces are part of the marker, so a pattern holding the bare name without braces
        // counts as having no placeholder.
        val wholePlaceholder = "{" + placeholder + "}";
        if (placeholderedPattern.contains(wholePlaceholder)) {
            // Iniciated parsing for {placeholder} from oaiRecordId string by replacing {placeholder} inside placeholderedPattern with capturing group of exptected idFormat, then finding place where to capture -> value of {placeholder}.
            val regex = placeholderedPattern.replace(wholePlaceholder, RegExpUtils.group(idFormatRegexp));
            final Pattern pattern = Pattern.compile(regex);
            final Matcher m = pattern.matcher(oaiRecordId);
            // find() allows the match to start anywhere in the identifier, with extra text before
            // or after it. An identifier not matching it names no record of this repository.
            val find = m.find();
            if (!find) {
                throw new OaiException(ErrorCode.ID_DOES_NOT_EXIST, "Invalid OAI record id %s in pattern %s".formatted(oaiRecordId, placeholderedPattern));
            }
            // Group 1 is the inserted id group only when the pattern text has no capturing group
            // of its own before the placeholder.
            val group = m.group(1);
            // Failures of the conversion function propagate unchanged; the UUID regex matches only
            // text that UUID.fromString accepts.
            T targetTypeId = stringIdToTargetTypeFunction.apply(group);
            return Optional.of(targetTypeId);
        }
        // Empty means only that this pattern carries no placeholder, never that the identifier
        // failed to match.
        return Optional.empty();
    }
}
