/*
 * Extracts Basic credentials from the Authorization header: the token found there is
 * base64-decoded and split at its first colon into a UsernamePasswordPair. An absent token yields
 * an empty Optional, while a decoded token with no colon throws BadCredentialsException.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.process.AuthorizationHeaderTokenFinder;
import cz.sollania.portaro.auth.process.TokenFinder;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPair;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.security.authentication.BadCredentialsException;

@NoArgsConstructor
public class HttpbasicTokenFinder implements TokenFinder<UsernamePasswordPair>
{
  @NonNull
  private final AuthorizationHeaderTokenFinder authorizationHeaderTokenFinder = 
          AuthorizationHeaderTokenFinder.ofBasic();

  @Override
  public Optional<UsernamePasswordPair> getTokenFromRequest(HttpServletRequest request)
  {
    // decoded token has the form "username:password"
    return authorizationHeaderTokenFinder
            .getTokenFromRequest(request)
            .map(StringUtil::base64ToString)
            .map(debased -> new UsernamePasswordPair(getUsername(debased), getPassword(debased)));
  }
  
  private String getUsername(String debased)
  {
    // indexOf finds the first colon, so a username cannot contain one; "alice:pa:ss" gives the
    // username "alice".
    int delim = debased.indexOf(":");
    if (delim == -1)
    {
      throw new BadCredentialsException("Invalid basic authentication token");
    }
    return debased.substring(0, delim);
  }
  
  private String getPassword(String debased)
  {
    int delim = debased.indexOf(":");
    if (delim == -1)
    {
      throw new BadCredentialsException("Invalid basic authentication token");
    }
    // Everything after the first colon is the password, colons included: "alice:pa:ss" gives
    // "pa:ss", and "alice:" gives an empty password.
    return debased.substring(delim+1);
  }
  
}
