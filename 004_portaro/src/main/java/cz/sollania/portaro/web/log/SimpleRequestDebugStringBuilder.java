/*
 * Builds a multi-line log text for a request: method and full URL, parameters, cookies, client
 * address and port, and a fixed list of headers. Each part begins with a newline and two spaces,
 * and each helper formats one part.
 */
package cz.sollania.portaro.web.log;

import cz.sollania.portaro.web.ResponseHelper;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@NoArgsConstructor
@Slf4j
public class SimpleRequestDebugStringBuilder implements RequestDebugStringBuilder {

  @Override
  public String getRequestDebugString(HttpServletRequest request) {
    return
            "\n  request: " + request.getMethod() + " " + ResponseHelper.getFullRequestUrl(request) +
            "\n  params: " + parametersToString(request, 10) +
            "\n  cookies: " + cookiesToString(request) +
            "\n  requester address: " + request.getRemoteAddr() + ":" + request.getRemotePort() +
            "\n  " + headerToString(request, "Host") +
            "\n  " + headerToString(request, "X-Forwarded-For") +
            "\n  " + headerToString(request, "X-Forwarded-Host") +
            "\n  " + headerToString(request, "X-Forwarded-Proto") +
            "\n  " + headerToString(request, "User-Agent") +
            "\n  " + headerToString(request, "Accept") +
            "\n  " + headerToString(request, "Accept-Language") +
            "\n  " + headerToString(request, "Referer");
  }

  @NonNull
  private static String cookiesToString(HttpServletRequest request) {
    // No cookies gives an empty text rather than failing on the null array.
    if(request.getCookies() == null){
      return "";
    }
    // The JSESSIONID cookie is left out; the others print as name=value joined by commas, e.g.
    // a=1,b=2.
    return Arrays.stream(request.getCookies())
            .filter(cookie -> !cookie.getName().equals("JSESSIONID"))
            .map(cookie -> "%s=%s".formatted(cookie.getName(), cookie.getValue())).collect(Collectors.joining(","));
  }

  @NonNull
  private static String headerToString(HttpServletRequest request, String headerName) {
    // An absent header prints as null, e.g. H Referer: null, because formatted renders a null
    // argument that way.
    return "H %s: %s".formatted(headerName, request.getHeader(headerName));
  }

  @NonNull
  private String parametersToString(HttpServletRequest req, int tab) {
    StringBuilder sb = new StringBuilder();
    Enumeration<String> parameterNames = req.getParameterNames();

    while (parameterNames.hasMoreElements()){
      // Each parameter after the first starts a new line indented by tab spaces. With tab 10 it
      // lines up under the text after the ten-character label "  params: ".
      if(!sb.isEmpty()){
        sb.append("\n").append(" ".repeat(tab));
      }
      var parameterName = parameterNames.nextElement();
      String[] values = req.getParameterValues(parameterName);
      String stringValue = values == null ? "" : String.join(",", values);
      sb.append(parameterName).append("=").append(stringValue);
    }

    return sb.toString();
  }
}
