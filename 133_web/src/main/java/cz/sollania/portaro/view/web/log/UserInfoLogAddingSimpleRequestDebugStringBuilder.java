/*
 * Extends the base request debug string with who is authenticated and, when different, which user
 * they act as. The current authentication is resolved from the request, and every failure is
 * caught, so callers always get at least the base string.
 */
package cz.sollania.portaro.view.web.log;

import cz.sollania.portaro.auth.AuthenticationObjectNotExistsException;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthWebResolver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.log.SimpleRequestDebugStringBuilder;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class UserInfoLogAddingSimpleRequestDebugStringBuilder extends SimpleRequestDebugStringBuilder {

  @NonNull
  private final CurrentAuthWebResolver currentAuthWebResolver;

  @Override
  public String getRequestDebugString(HttpServletRequest request) {
    String s = super.getRequestDebugString(request);
    try {
      // If the resolved object is not a UserAuthentication, the ClassCastException lands in the
      // generic catch: a warning is logged and the base string is returned.
      UserAuthentication auth = (UserAuthentication) currentAuthWebResolver.resolve(request);
      s += "\n  authenticated: %s".formatted(getUserString(auth.getAuthenticatedUser()));
      // The "as" line appears only when the active user differs from the authenticated one by
      // equals.
      if (!auth.getAuthenticatedUser().equals(auth.getActiveUser())) {
        s += "\n    as: %s".formatted(getUserString(auth.getActiveUser()));
      }
      return s;
    } catch (AuthenticationObjectNotExistsException e) {
      // A missing authentication adds this note and logs nothing. Text already appended before
      // another exception stays in the returned string.
      return s += "\n  authentication is missing (exception was probably thrown before or in authentication filters";
    } catch (Exception e) {
      log.warn("Cannot resolve currentAuth by currentAuthWebResolver", e);
    }
    return s;
  }

  private String getUserString(BasicUser user) {
    String s = user.toString();
    // Only evided users get the suffix, e.g. " (SomeClass #42)", built from the runtime class
    // simple name and id.
    if (user.isEvided()) {
      s += " (%s #%s)".formatted(user.getClass().getSimpleName(), user.getId());
    }
    return s;
  }

}
