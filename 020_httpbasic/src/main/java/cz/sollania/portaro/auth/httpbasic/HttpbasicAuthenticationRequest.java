/*
 * Holds a department plus Basic credentials, and exposes the two credential slots as username and
 * password.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.stringpair.StringPairAuthenticationRequest;
import cz.sollania.portaro.department.Department;

public class HttpbasicAuthenticationRequest extends StringPairAuthenticationRequest
{
  public HttpbasicAuthenticationRequest(Department department, String username, String password)
  {
    super(department, username, password);
  }
  
  public String getUsername()
  {
    return getCredentials()[0];
  }
  
  public String getPassword()
  {
    return getCredentials()[1];
  }

  @Override
  public String toString()
  {
    // The password is masked as ***, so logging the request never prints it; for example, user
    // alice gives HttpbasicAuthenticationRequest{alice:***}.
    return "HttpbasicAuthenticationRequest{%s:***}".formatted(getUsername());
  }
  
}
