/*
 * On a successful sign-in, requests asking for JSON get a 200 response whose body is the current
 * authentication converted to CurrentAuthResponse. Other requests fall back to
 * SimpleUrlAuthenticationSuccessHandler, which redirects to the target URL.
 * ResponseHelper.isRequestForJson decides which path is taken.
 */
package cz.sollania.portaro.user.auth.spring;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthResponse;
import cz.sollania.portaro.web.ResponseEntityHttpResponseWriter;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;

import static cz.sollania.portaro.web.ResponseHelper.isRequestForJson;
import static org.springframework.http.ResponseEntity.ok;

@RequiredArgsConstructor
public class AjaxAwareSimpleUrlAuthenticationSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Converter<UserAuthentication, CurrentAuthResponse> currentAuthToResponseConverter;
    @NonNull
    private final ResponseEntityHttpResponseWriter responseEntityHttpResponseWriter;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        if (isRequestForJson(request)) {
            // The body comes from the authentication holder, not from the authentication argument,
            // so it shows whatever the holder returns at this point.
            UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
            CurrentAuthResponse currentAuthResponse = currentAuthToResponseConverter.convert(currentAuth);
            // The response is written straight through the writer, so JSON callers get no
            // redirect.
            responseEntityHttpResponseWriter.write(response, ok(currentAuthResponse));
        } else {
            super.onAuthenticationSuccess(request, response, authentication);
        }
    }

}
