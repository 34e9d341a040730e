/*
 * Represents a completed Basic login: the authenticated user and department held by the parent,
 * plus the username and password that were checked.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.Transient;

@Transient
public class HttpbasicSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication
{
  
  @Getter
  @NonNull
  private final String username;
  
  @Getter
  @NonNull
  private final String password;

  public HttpbasicSuccessAuthentication(
          @NonNull User user, 
          @NonNull Department ctx,
          @NonNull String username,
          @NonNull String password)
  {
    super(user, ctx);
    this.username = username;
    this.password = password;
  }
    
}
