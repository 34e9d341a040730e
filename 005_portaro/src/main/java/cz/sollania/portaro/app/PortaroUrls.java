/*
 * Builds the site's links: record, user and file paths from fixed URI templates, export URLs with
 * target and object query parameters, and link objects for a list of export descriptors. Record
 * and user paths put the route after "#!" in the fragment. A browser does not send the fragment to
 * the server, so the server sees only the root path.
 */
package cz.sollania.portaro.app;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.commons.web.StaticLinkWithNote;
import cz.sollania.portaro.export.ExportDescriptor;
import cz.sollania.portaro.export.NotedExportDescriptor;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriTemplate;

public class PortaroUrls {
  
  private static final UriTemplate RECORD_URI_TEMPLATE = new UriTemplate("/#!/records/{recordId}");
  private static final UriTemplate USER_URI_TEMPLATE = new UriTemplate("/#!/users/{userId}");

  public static final String SHOW_LOGIN = "/?showLogin=true";
  
  /**
   * Dispatches on the runtime type. Record is tested first: its id is cast to UUID and expanded
   * into the record template. A BasicUser expands the user template and an IdentifiedFile the file
   * download template. Any other object falls through to the exception, including null (instanceof
   * is false for null) and an Identified of another type.
   */
  public static String getRecordPath(Object record) {
    if (record instanceof Identified) {
      if (record instanceof cz.sollania.portaro.record.Record) {
        // The cast requires the record's id to be a UUID. Any other id type throws
        // ClassCastException here.
        UUID uuid = (UUID) ((Identified<?>) record).getId();
        return getRecordPath(uuid);
      } else {
        Object id = ((Identified<?>) record).getId();
        if (record instanceof BasicUser) {
          return USER_URI_TEMPLATE.expand(id).toString();
        } else if (record instanceof IdentifiedFile) {
          return FileConstants.Web.FILE_DOWNLOAD_URI_TEMPLATE.expand(id).toString();
        }
      }
    }
    throw new UnsupportedOperationException(String.format("Record %s is not supported for resolving path", record));
  }
  
  public static String getRecordPath(UUID recordId) {
    // expand writes the UUID's text into {recordId}. For example, the UUID
    // 123e4567-e89b-12d3-a456-426614174000 gives
    // "/#!/records/123e4567-e89b-12d3-a456-426614174000".
    return RECORD_URI_TEMPLATE.expand(recordId).toString();
  }

  public static Converter<UUID, String> getUuidToRecordDetailUrlConverter(@NonNull String serverUrl) {
    // The path is concatenated without adding a slash and already begins with "/#!". A serverUrl
    // ending in "/" therefore produces a doubled slash.
    return id -> serverUrl + getRecordPath(id);
  }

  public static Function<UUID, String> getUuidToRecordDetailPathConverter() {
    return PortaroUrls::getRecordPath;
  }

  public static String getExportUrl(String serverUrl, Object exportedObjectId, String exportTarget) {
    // Adds "export" to serverUrl's path, then the target and object query parameters in that
    // order. The builder turns the object id into text.
    return UriComponentsBuilder.fromUriString(serverUrl)
        .path("export")
        .queryParam("target", exportTarget)
        .queryParam("object", exportedObjectId)
        .toUriString();
  }

  /**
   * Only a NotedExportDescriptor carries a note, so other descriptors give a plain link.
   */
  public static List<Link> getExportLinks(List<ExportDescriptor> exportDescriptors, String serverUrl, Object exportedObjectId) {
    // ListUtil.convert maps each descriptor to one link. The descriptor's id becomes the export
    // target, so the links share serverUrl and object and differ only in target.
    return ListUtil.convert(exportDescriptors, exportDescriptor -> {
      var url = getExportUrl(serverUrl, exportedObjectId, exportDescriptor.getId());
      var text = exportDescriptor.getText();
      if (exportDescriptor instanceof NotedExportDescriptor notedExportDescriptor) {
        return new StaticLinkWithNote(url, text, notedExportDescriptor.getNote());
      }
      return new StaticLink(url, text);
    });
  }

  /**
   * Returns the id's toString form. For a UUID this is the 36-character hyphenated text.
   */
  public static String getRecordUriId(cz.sollania.portaro.record.Record record) {
    return record.getId().toString();
  }

}
