/*
 * Builds a localized OpenSearch description XML for each request to /opensearch.xml and returns it
 * directly as the response body. The request locale selects one of three text sets, and the server
 * URL is inserted into the image and search URL templates.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.server.ServerUrl;

import java.util.Locale;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
public class OpensearchDescriptionFileController extends GenericApiController {

  // TODO: method=get or post?
  @ResponseBody
  @RequestMapping(value = "/opensearch.xml", produces = "application/xml")
  public String opensearch(@ServerUrl String serverUrl, Locale locale) {
    String shortName, longName, description, tags;
    // getLanguage gives only the language code, so a cs_CZ locale matches "cs". Any other
    // language, such as "de", falls to the English default.
    switch (locale.getLanguage()) {
      case "cs":
        shortName = "eVerbis";
        longName = "eVerbis – Online knihovní systém";
        description = "eVerbis – moderní online knihovní systém a katalog knih, časopisů, autorů a dalších dokumentů.";
        tags = "knihovna katalog eVerbis Portaro Verbis knihy vyhledávání";
        break;
      case "sk":
        shortName = "eVerbis";
        longName = "eVerbis – Online knižničný systém";
        description = "eVerbis – moderný online knižničný systém a katalóg kníh, časopisov, autorov a ďalších dokumentov.";
        tags = "knižnica katalóg eVerbis Portaro Verbis knihy vyhľadávanie";
        break;
      default:
        shortName = "eVerbis";
        longName = "eVerbis – Online library system";
        description = "eVerbis – a modern online library system and catalog of books, journals, authors and other documents.";
        tags = "library catalog eVerbis Portaro Verbis books searching";
    }
    // The argument order must follow the placeholder order in the template: short name,
    // description, long name, server URL twice, then tags. The server URL is joined to paths with
    // a literal slash, so a value ending in "/" yields a double slash. {searchTerms} is left
    // literal for the client to fill in.
    return """
    <?xml version="1.0" encoding="UTF-8"?>
    <OpenSearchDescription xmlns="http://a9.com/-/spec/opensearch/1.1/">
        <ShortName>%s</ShortName>
        <Description>%s</Description>
        <LongName>%s</LongName>
        <InputEncoding>UTF-8</InputEncoding>
        <Image width="16" height="16" type="image/x-icon">%s/favicon.png</Image>
        <Url type="text/html" method="get" template="%s/search?q={searchTerms}" />
        <Contact>info@library-vendor.example</Contact>
        <Tags>%s</Tags>
    </OpenSearchDescription>
    """.formatted(shortName, description, longName, serverUrl, serverUrl, tags);
  }

}
