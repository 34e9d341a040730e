/*
 * Checks Basic credentials by asking the user provider for a user matching the department,
 * username and password. A user that is found is wrapped in a success authentication.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.BadLoginCredentialsException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.AuthenticationException;

@RequiredArgsConstructor
public class HttpbasicAuthenticator 
  implements Authenticator<HttpbasicAuthenticationRequest, HttpbasicSuccessAuthentication>
{
  @NonNull
  private final StringPairUserProvider<Department> userProvider;

  @Override
  public HttpbasicSuccessAuthentication authenticate(HttpbasicAuthenticationRequest authRequest) throws AuthenticationException
  {
    Department ctx = authRequest.getDepartment();
    String username = authRequest.getUsername();
    String password = authRequest.getPassword();
    Optional<? extends User> user = userProvider.get(ctx, username, password);
    // No matching user means bad credentials, and the exception stops the flow instead of
    // returning null.
    if (user.isEmpty())
    {
      throw new BadLoginCredentialsException();
    }
        
    // The raw username and password are kept on the success object, together with the user and the
    // department.
    return new HttpbasicSuccessAuthentication(user.get(), ctx, username, password);
  }
  
}
