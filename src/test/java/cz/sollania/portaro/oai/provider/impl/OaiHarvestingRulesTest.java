/*
 * Tests how a harvesting request becomes HarvestingParams. A fresh request takes the set, metadata
 * prefix, date window and department from the command. A resumption token instead restores the
 * stored HarvestingParams with its keyset cursor. Tokens are written and read through one shared
 * repository that Base64-encodes the stored id over a JSON token store, so a token that decodes
 * but does not parse is reported as badResumptionToken. The last test checks the advertised
 * metadata formats and the refusal of a format that has no record converter.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.UnboundedDatetimeRange;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.commons.object.repo.IdBase64ingSingleValueRepository;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.ErrorCode;
import cz.sollania.portaro.oai.model.MetadataFormatResponse;
import cz.sollania.portaro.oai.model.Verb;
import cz.sollania.portaro.oai.provider.OaiException;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.oai.provider.impl.record.FormattedRecordResponseConverter;
import cz.sollania.portaro.oai.provider.impl.record.UpdatedRecordIdsToOaiRecordResponsesConverter;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.search.SingleKeysetPaging;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OaiHarvestingRulesTest {

    private static final RecordExport OAI_SET = new RecordExport(UUID.fromString("00000000-0000-0000-0000-000000000801"), "oai-set", "Oai set", null, null);

    /**
     * The same store issues tokens in the test and resolves them inside the converter, so a token
     * stored here is readable by any converter built below.
     */
    private final IdBase64ingSingleValueRepository<HarvestingParams> tokens = new IdBase64ingSingleValueRepository<>(new InJsonTokenHarvestingParamsRepository());

    /**
     * Always a ListRecords command for set "oai-set"; from and until become the command's date
     * range.
     */
    private static OaiCommand command(@Nullable OaiMetadataFormat prefix, @Nullable String resumptionToken, @Nullable Instant from, @Nullable Instant until) {
        return new OaiCommand(Verb.LIST_RECORDS, "oai-set", prefix, new UnboundedDatetimeRange(from, until), resumptionToken, null,
                "http://localhost/api/oai", Mockito.mock(IpAddress.class), new Department(800, "Oai knihovna"), Mockito.mock(UserAuthentication.class));
    }

    /**
     * prefixRequired decides whether a fresh harvest without a metadata prefix is refused: true as
     * for ListRecords, false as for ListIdentifiers.
     */
    private OaiRequestToHarvestingParamsConverter converter(boolean prefixRequired) {
        return new OaiRequestToHarvestingParamsConverter(prefixRequired, tokens, oaiSetId -> OAI_SET);
    }

    @Test
    void resumptionTokenRestoresTheHarvestWithItsCursorAndIgnoresTheRequestArguments() {
        Instant from = Instant.parse("2026-01-05T00:00:00Z");
        Instant until = Instant.parse("2026-02-05T23:59:59Z");
        // A fresh harvest takes its department from the command's department id, 800, and its
        // prefix from the format id "marc21".
        HarvestingParams firstPage = converter(true).requestToHarvestingParams(command(OaiMetadataFormat.MARC21, null, from, until));
        assertEquals(800, firstPage.getDepartment());
        assertEquals("marc21", firstPage.getMetadataPrefix());
        assertEquals(from, firstPage.getFromDate());
        assertEquals(until, firstPage.getToDate());

        UUID lastRecordId = UUID.fromString("00000000-0000-0000-0000-000000000899");
        // The next-page cursor keeps the last record id as lastValue and 50 as lastValueNumber,
        // which the restored params must carry unchanged.
        HarvestingParams nextPage = firstPage.createForNextPage(SingleKeysetPaging.forNextPage(50, 2, lastRecordId, 50));
        String token = tokens.store(nextPage);

        // This request asks for oai_dc with no window, yet the result equals the stored params, so
        // the prefix stays marc21 and the window stays as first given.
        HarvestingParams restored = converter(true).requestToHarvestingParams(command(OaiMetadataFormat.OAI_DC, token, null, null));
        assertEquals(nextPage, restored);
        assertEquals(lastRecordId, restored.getCursor().lastValue());
        assertEquals(50, restored.getCursor().lastValueNumber());
        assertEquals(800, restored.getDepartment());
    }

    @Test
    void unreadableResumptionTokenIsBadResumptionToken() {
        OaiException e = assertThrows(OaiException.class,
                () -> converter(true).requestToHarvestingParams(command(null, StringUtil.stringToBase64("{\"set\":"), null, null)));
        assertEquals(ErrorCode.BAD_RESUMPTION_TOKEN, e.getErrorCode());
    }

    @Test
    void newListRecordsHarvestNeedsMetadataPrefixButListIdentifiersDoesNot() {
        // With the prefix required, a fresh harvest that has no prefix is a badArgument error.
        OaiException e = assertThrows(OaiException.class, () -> converter(true).requestToHarvestingParams(command(null, null, null, null)));
        assertEquals(ErrorCode.BAD_ARGUMENT, e.getErrorCode());

        // Without the requirement, the same request builds params with a null prefix and the
        // command's set.
        HarvestingParams identifiers = converter(false).requestToHarvestingParams(command(null, null, null, null));
        assertNull(identifiers.getMetadataPrefix());
        assertEquals("oai-set", identifiers.getSet());
    }

    @Test
    void advertisedMetadataFormatsAreTheRequestablePrefixesAndOthersCannotBeDisseminated() {
        List<String> advertised = new ListMetadataFormatsHandler().handle(command(null, null, null, null)).getMetadataFormats().stream()
                .map(MetadataFormatResponse::metadataPrefix).toList();
        for (OaiMetadataFormat format : OaiMetadataFormat.values()) {
            // Each metadata format round-trips through its codebook by id.
            assertEquals(format, OaiMetadataFormat.CODEBOOK.getById(format.getId()));
        }
        // The advertised prefixes come in this order, oai_dc then marc21.
        assertEquals(List.of("oai_dc", "marc21"), advertised);

        // The converter map holds only OAI_DC, so asking for MARC21 has no converter; the empty
        // record list shows that the refusal depends on the format alone.
        FormattedRecordResponseConverter dcOnly = new FormattedRecordResponseConverter(
                Map.of(OaiMetadataFormat.OAI_DC, Mockito.mock(UpdatedRecordIdsToOaiRecordResponsesConverter.class)));
        OaiException e = assertThrows(OaiException.class, () -> dcOnly.toRecordResponses(OaiMetadataFormat.MARC21, OAI_SET, List.of(),
                Mockito.mock(UserAuthentication.class), new Department(800, "Oai knihovna")));
        assertEquals(ErrorCode.CANNOT_DISSEMINATE_FORMAT, e.getErrorCode());
    }
}
