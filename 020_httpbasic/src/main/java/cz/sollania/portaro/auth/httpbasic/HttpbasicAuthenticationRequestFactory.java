/*
 * Turns a decoded username/password pair and the servlet request into an
 * HttpbasicAuthenticationRequest for a department. It attaches Spring's web authentication
 * details, taken from the request.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.process.AuthenticationRequestFactory;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPair;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@Slf4j
@NoArgsConstructor
public class HttpbasicAuthenticationRequestFactory implements AuthenticationRequestFactory<UsernamePasswordPair, HttpbasicAuthenticationRequest>
{
  /**
   * A single WebAuthenticationDetailsSource serves every call; it reads the remote address and
   * session id from each request passed in.
   */
  @NonNull
  private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource =
          new WebAuthenticationDetailsSource();

  @Override
  public HttpbasicAuthenticationRequest createAuthenticationRequest(
          @NonNull UsernamePasswordPair token,
          @NonNull HttpServletRequest request,
          @NonNull Department department)
  {
    HttpbasicAuthenticationRequest authRequest = 
      new HttpbasicAuthenticationRequest(department, token.username(), token.password());
    // The details come from the HTTP request, not from the token, so they are set on the finished
    // request before it is returned.
    authRequest
      .setDetails(authenticationDetailsSource.buildDetails(request));
    return authRequest;
  }
  
}
