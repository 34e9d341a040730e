/*
 * Represents a successful login within a department, holding a user and its granted authorities.
 * The base class does the work; this class adds a factory for the in-between state, before the
 * E-ZAK identity is turned into a real user.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class EzakSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

  public EzakSuccessAuthentication(User user, @NonNull Department ctx) {
    super(user, ctx);
  }

  public EzakSuccessAuthentication(User user, @NonNull Department ctx,
      Collection<? extends GrantedAuthority> authorities) {
    super(user, ctx, authorities);
  }

  /**
   * Uses an anonymous person whose roles are extended with ROLE_AUTHENTICATING. For example, roles
   * [R] become authorities [R, ROLE_AUTHENTICATING].
   */
  public static EzakSuccessAuthentication ofAuthenticatingPerson(@NonNull Department ctx) {
    Person user = Person.anonymous();
    List<SimpleGrantedAuthority> authorities = ListUtil.convert(
        ListUtil.createNewListAppending(user.getRole(), "ROLE_AUTHENTICATING"),
        SimpleGrantedAuthority::new);
    return new EzakSuccessAuthentication(user, ctx, authorities);
  }

}
