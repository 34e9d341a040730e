/*
 * Lets users log in through an E-ZAK identity provider. It detects a returning login by its token
 * parameter and builds the redirect to the provider's idp page. It then posts the token in a SOAP
 * envelope to the provider's idp/soap endpoint and parses the reply into an error or an identity.
 * The identity carries the user, company and permissions, and is packed into an
 * EzakAuthenticationRequest together with the raw XML and the current department. The server base
 * URL is fetched from the provider on every call, so a changed setting applies to the next
 * request.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.UrlCreator;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.UrlParameterReadingReturnToUrlResolver;
import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.springframework.web.client.RestOperations;

import static cz.sollania.portaro.auth.ezak.ResponseStatus.ERROR;
import static cz.sollania.portaro.commons.localization.Texts.ofNative;
import static cz.sollania.portaro.commons.util.ListUtil.convert;
import static cz.sollania.portaro.commons.util.ObjectUtil.toRuntimeEx;
import static cz.sollania.portaro.commons.util.StringUtil.hasLength;
import static cz.sollania.portaro.commons.util.StringUtil.notNullString;
import static java.lang.String.format;

@Slf4j
public class EzakSsoConsumer implements SsoConsumer<EzakAuthenticationRequest> {

  /**
   * The request parameter that signals a return from E-ZAK and carries the token to exchange for
   * an identity.
   */
  private static final String TOKEN_PARAMETER_NAME = "token";

  /**
   * Namespace of the SOAP Envelope and Body elements; getChild lookups in mapResponse only match
   * elements in exactly this namespace.
   */
  public static final Namespace SOAP_ENVELOPE_NAMESPACE = Namespace
      .getNamespace("http://schemas.xmlsoap.org/soap/envelope/");
  /**
   * Namespace of every element inside the SOAP Body of the reply, from ResponseStructure down to
   * the permission entries.
   */
  public static final Namespace BODY_NAMESPACE = Namespace.getNamespace("http://tempuri.org/");

  @NonNull
  private final RestOperations rest;
  @NonNull
  private final Provider<@NonNull String> ezakServerProvider;
  @NonNull
  private final UrlWebResolver returnToUrlResolver;
  @NonNull
  private final WebResolver<Department> currentDepartmentWebResolver;

  public EzakSsoConsumer(@NonNull RestOperations rest,
      @NonNull Provider<@NonNull String> ezakServerProvider,
      @NonNull String returnToUrlParameterName,
      @NonNull ServerUrlConfiguration serverUrlConfiguration,
      @NonNull WebResolver<Department> currentDepartmentWebResolver) {
    this.rest = rest;
    this.ezakServerProvider = ezakServerProvider;
    this.currentDepartmentWebResolver = currentDepartmentWebResolver;
    // The return-to resolver is built here from the parameter name and server URL settings rather
    // than injected, so only those two values need configuring.
    this.returnToUrlResolver = new UrlParameterReadingReturnToUrlResolver(returnToUrlParameterName,
        serverUrlConfiguration);
  }

  @Override
  public boolean containsExternalAuthRequest(HttpServletRequest request) {
    // A non-empty token means the browser came back from the E-ZAK login, so
    // createAuthenticationRequest may be called next.
    return hasLength(request.getParameter(TOKEN_PARAMETER_NAME));
  }

  @Override
  public String createSSORedirectUrl(HttpServletRequest request) throws AuthenticationException {
    // The redirect points at the provider's idp path, with a clienturl parameter holding the
    // return-to URL read from the current request, so E-ZAK sends the user back here.
    return new UrlCreator().serverBaseUrl(ezakServerProvider.get()).path("idp")
        .addParameter("clienturl", returnToUrlResolver.resolve(request)).build();
  }

  @Override
  public EzakAuthenticationRequest createAuthenticationRequest(HttpServletRequest request) {
    String token = request.getParameter(TOKEN_PARAMETER_NAME);
    log.debug("E-ZAK token supplied");
    String soapUrl = format("%s/idp/soap", ezakServerProvider.get());
    String requestXml = format("""
        \
        <?xml version="1.0" encoding="UTF-8"?>
        <SOAP-ENV:Envelope xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/">
            <SOAP-ENV:Body>
                <token>%s</token>
            </SOAP-ENV:Body>
        </SOAP-ENV:Envelope>\
        """, escapeXmlText(token));
    // A null body cannot be parsed, so it is turned into an AuthenticationException with code 1
    // before parsing.
    String getIdentityResponseXml = rest.postForObject(soapUrl, requestXml, String.class);
    log.info("Get identity request\nresponse:\n{}", getIdentityResponseXml);
    if (getIdentityResponseXml == null) {
      throw new AuthenticationException("EZAK returned null response", ofNative("EZAK returned empty response"), 1);
    }
    Document responseDocument = buildFromString(getIdentityResponseXml);
    Response response = mapResponse(responseDocument);
    Department currentDepartment = currentDepartmentWebResolver.resolve(request);
    // The raw reply XML is passed along with the parsed response, so later steps can still read
    // the provider's full answer.
    return new EzakAuthenticationRequest(response, getIdentityResponseXml, currentDepartment);
  }

  // escapes markup characters so the value cannot alter the surrounding XML
  private static String escapeXmlText(String text) {
    if (text == null) {
      return null;
    }
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private Document buildFromString(String xmlString) {
    try {
      SAXBuilder builder = new SAXBuilder();
      // The reply is parsed with DOCTYPE declarations refused and entities left unexpanded, so the
      // XML cannot pull in outside content; parse and IO errors are rethrown unchecked through
      // toRuntimeEx.
      builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      builder.setExpandEntities(false);
      return builder.build(new StringReader(xmlString));
    } catch (JDOMException | IOException e) {
      throw toRuntimeEx(e);
    }
  }

  private Response mapResponse(Document identityDoc) {
    Element bodyEl = identityDoc.getRootElement().getChild("Body", SOAP_ENVELOPE_NAMESPACE);
    Element responseStructureEl = bodyEl.getChild("ResponseStructure", BODY_NAMESPACE);
    String status = responseStructureEl.getChildTextNormalize("status", BODY_NAMESPACE);
    // Only the exact text ERROR yields an error response; any other status, including NOERR or a
    // missing one, is read as an identity.
    if (hasLength(status) && status.equals(ERROR)) {
      String errorMessage = responseStructureEl.getChildTextNormalize("message", BODY_NAMESPACE);
      return Response.ofError(status, errorMessage);
    }
    // at this point we know we have success response

    Element identityEl = responseStructureEl.getChild("identity", BODY_NAMESPACE);

    Element companyEl = identityEl.getChild("company", BODY_NAMESPACE);
    String companyId = companyEl.getChildTextNormalize("id", BODY_NAMESPACE);
    // Missing name or address elements are passed through notNullString before the replace. The
    // address uses getChildTextTrim, which keeps inner line breaks, so "Street 1\nCity" becomes
    // "Street 1, City".
    String companyName = notNullString(companyEl.getChildTextNormalize("name", BODY_NAMESPACE))
        .replace("\n", ", ");
    String companyIco = companyEl.getChildTextNormalize("ico", BODY_NAMESPACE);
    String companyAddress = notNullString(
        companyEl.getChildTextTrim("address", BODY_NAMESPACE)).replace("\n", ", ");
    String companyCountry = companyEl.getChildTextNormalize("country", BODY_NAMESPACE);
    String companyRole = companyEl.getChildTextNormalize("role", BODY_NAMESPACE);
    EzakCompany company = new EzakCompany(companyId, companyName, companyIco, companyAddress,
        companyCountry, companyRole);

    Element userEl = identityEl.getChild("user", BODY_NAMESPACE);
    String userId = userEl.getChildTextNormalize("id", BODY_NAMESPACE);
    String userFirstname = userEl.getChildTextNormalize("firstname", BODY_NAMESPACE);
    String userSurname = userEl.getChildTextNormalize("surname", BODY_NAMESPACE);
    String userEmail = userEl.getChildTextNormalize("email", BODY_NAMESPACE);
    String userPhone = userEl.getChildTextNormalize("phone", BODY_NAMESPACE);
    String userFax = userEl.getChildTextNormalize("fax", BODY_NAMESPACE);
    EzakUser user = new EzakUser(userId, userFirstname, userSurname, userEmail, userPhone, userFax);

    List<Element> permissionEls = identityEl.getChild("permissions", BODY_NAMESPACE)
        .getChildren();
    // Every child of permissions counts as a permission, whatever its element name, and its
    // normalized text becomes one value.
    List<String> permissionValues = convert(permissionEls, Element::getTextNormalize);
    Permissions permissions = new Permissions(permissionValues);

    return Response.ofSuccess(status, new EzakIdentity(user, company, permissions));
  }

}
