/*
 * Builds relative paths and absolute URLs for records, documents, authorities, users, files and
 * exports, and parses detail numbers and field-01 values into numeric ids. Path builders expand
 * fixed URI templates, each with a single placeholder. The detail-number parser strips prefixes
 * and suffixes and decides between authority and document. It then drops a two-digit fond prefix
 * before parsing the remaining integer. The export helpers put the export target and the object id
 * into query parameters on a server URL.
 */
package cz.sollania.portaro.app;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.StaticLinkWithNote;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.export.FileUrlGenerator;
import cz.sollania.portaro.record.BasicRecord;
import cz.sollania.portaro.record.fond.FondResolver;
import cz.sollania.portaro.template.NotedExportDescriptor;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriTemplate;

public class PortaroUrls {

    private static final UriTemplate RECORD_URI_TEMPLATE = new UriTemplate("/records/{recordId}");
    private static final UriTemplate DOCUMENT_URI_TEMPLATE = new UriTemplate("/documents/{documentId}");
    private static final UriTemplate AUTHORITY_URI_TEMPLATE = new UriTemplate("/authorities/{authorityId}");
    /**
     * User paths point into a hash route, not a server path like the other templates.
     */
    private static final UriTemplate USER_URI_TEMPLATE = new UriTemplate("/#/users/{userId}");

    public static final String SHOW_LOGIN = "/?showLogin=true";

    /**
     * BasicRecord is checked first and delegates to the id overload; BasicUser and IdentifiedFile
     * expand their own templates. Null and any other type throw UnsupportedOperationException.
     */
    public static String getRecordPath(Object record){
        if(record instanceof Identified){
            if(record instanceof BasicRecord){
                var id = ((BasicRecord) record).getId();
                return getRecordPath(id);
            }
            var id = (Object)((Identified) record).getId();
            if(record instanceof BasicUser)
                return USER_URI_TEMPLATE.expand(id).toString();
            if(record instanceof IdentifiedFile)
                return FileUrlGenerator.FILE_URI_TEMPLATE.expand(id).toString();
        }
        throw new UnsupportedOperationException(String.format("Record %s is not supported for resolving path", record));
    }

    public static String getRecordPath(UUID id){
        return RECORD_URI_TEMPLATE.expand(id).toString();
    }

    public static String getDocumentPath(int documentId){
        return DOCUMENT_URI_TEMPLATE.expand(documentId).toString();
    }

    public static String getAuthorityPath(int authorityId){
        return AUTHORITY_URI_TEMPLATE.expand(authorityId).toString();
    }

    /**
     * The server URL is concatenated as-is, so a trailing slash on it yields a double slash before
     * records.
     */
    public static Converter<UUID, String> getUuidToRecordDetailUrlConverter(@NonNull String serverUrl){
        return uuid -> serverUrl + getRecordPath(uuid);
    }

    public static <CTX> ContextualFunction<UUID, CTX, String> getUuidToRecordDetailUrlConverter(
            ContextualProvider<CTX, String> serverUrlProvider
    ){
        // The server URL is resolved from the context on every call, then the plain converter is
        // built and applied.
        return (id, ctx) -> getUuidToRecordDetailUrlConverter(serverUrlProvider.getOn(ctx)).convert(id);
    }

    /**
     * Example: "A123" is parsed as authority id 123 and yields /authorities/123.
     */
    public static String getRecordPathFromDetailNum(String detailNum) {
        var recordIdAndIsAuthorityFromDetailNum = getRecordIdAndIsAuthorityFromDetailNum(detailNum);
        var recordId = (Integer)recordIdAndIsAuthorityFromDetailNum[0];
        var isAuthority = (Boolean)recordIdAndIsAuthorityFromDetailNum[1];
        if(isAuthority)
            return getAuthorityPath(recordId);
        return getDocumentPath(recordId);
    }

    private static Object[] getRecordIdAndIsAuthorityFromDetailNum(String detailNum){
        Object[] res = new Object[2];

        boolean startsWithFondId = false;
        boolean sureAuthority = false;
        boolean sureDocument = false;

        // Strings of two characters or fewer are rejected as well, not only null or empty ones.
        if(StringUtil.isNullOrEmpty(detailNum) || (detailNum.length() <= 2))
            throw new IllegalArgumentException("String detail_num is null or empty");

        // A leading 'A' followed by a digit marks an authority and is removed before further
        // trimming.
        if((detailNum.charAt(0) == 'A') && Character.isDigit(detailNum.charAt(1))){
            sureAuthority = true;
            sureDocument = false;
            detailNum = detailNum.substring(1);
        }

        // A string with no digits runs past its end here and throws
        // StringIndexOutOfBoundsException.
        detailNum = trimLeadingNonNumbers(detailNum);

        // A leading zero forces the document branch even after an 'A' prefix; "A0123" ends up as a
        // document.
        if(detailNum.charAt(0) == '0') {
            sureDocument = true;
            sureAuthority = false;
        }

        while(!Character.isDigit(detailNum.charAt(detailNum.length()-1))){
            detailNum = detailNum.substring(0, detailNum.length()-1);
        }

        startsWithFondId = startsWithFondId(detailNum);

        // Precedence is the explicit authority marker, then the leading zero, then FondResolver on
        // the first two digits, and document as the default.
        if(sureAuthority)
            res[1] = true;
        else if(sureDocument)
            res[1] = false;
        else if(startsWithFondId) {
            var fondId = Integer.parseInt(detailNum.substring(0,2));
            res[1] = FondResolver.isAuthorityFond(fondId);
        }
        else
            res[1] = false;

        // Example: "0312345" has a fond prefix because it starts with zero, so the prefix is cut
        // and it becomes document id 12345.
        if(startsWithFondId)
            detailNum = detailNum.substring(2);

        res[0] = Integer.parseInt(detailNum);

        return res;
    }

    /**
     * A leading zero always counts as a fond prefix. Otherwise the string needs at least seven
     * characters, and its first two digits must be a fond known to FondResolver.
     */
    private static boolean startsWithFondId(String detailNum){
        var length = detailNum.length();
        if(length <= 2)
            return false;

        if(detailNum.charAt(0) == '0')
            return true;

        if(length < 7)
            return false;
        return FondResolver.isFond(Integer.parseInt(detailNum.substring(0,2)));
    }

    /**
     * The patterns are tried in order. Seven or more digits, or a zero followed by two or more
     * digits, lose their first two digits; any other digit tail is kept whole. Example:
     * "ab0012345" becomes "0012345", then "12345", giving 12345. Input matching no pattern goes
     * straight to parseInt, which throws NumberFormatException for non-numbers.
     */
    public static int getDocumentIdFromField01(String input){
        if(input.matches("^[a-zA-Z_:-]*[0-9]{7}[0-9]*$")){
            input = trimLeadingNonNumbers(input);
            input = input.substring(2);
        }
        else if(input.matches("^[a-zA-Z_:-]*0[0-9][0-9]+$")){
            input = trimLeadingNonNumbers(input);
            input = input.substring(2);
        }
        else if(input.matches("^[a-zA-Z_:-]*[0-9]+$")){
            input = trimLeadingNonNumbers(input);
        }

        return Integer.parseInt(input);
    }

    /**
     * Null input fails with NullPointerException, and input without any digit, including empty
     * input, throws StringIndexOutOfBoundsException.
     */
    public static String trimLeadingNonNumbers(String input) {
        while(!Character.isDigit(input.charAt(0)))
            input = input.substring(1);
        return input;
    }

    public static String getExportUrl(String serverUrl, Object exportedObjectId, String exportTarget){

        // The export path is appended to the server URL's path, and target is added as a query
        // parameter before object.
        return UriComponentsBuilder.fromUriString(serverUrl)
                .path("export")
                .queryParam("target", exportTarget)
                .queryParam("object", exportedObjectId)
                .toUriString();
    }

    public static List<Link> getExportLinks(List<ExportDescriptor> exportDescriptors, String serverUrl, Object exportedObjectId) {

        // Each descriptor's id becomes the export target; a NotedExportDescriptor also carries its
        // note into a StaticLinkWithNote.
        return ListUtil.convert(exportDescriptors, exportDescriptor -> {
            var url = getExportUrl(serverUrl, exportedObjectId, exportDescriptor.getId());
            var text = exportDescriptor.getText();
            if(exportDescriptor instanceof NotedExportDescriptor)
                return new StaticLinkWithNote(url, text, ((NotedExportDescriptor)exportDescriptor).getNote());
            else
                return new StaticLink(url, text);
        });
    }

    public static String getRecordUriId(cz.sollania.portaro.record.Record record) {
        // A null id fails here with NullPointerException.
        return record.getId().toString();
    }
}
