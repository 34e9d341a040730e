/*
 * After logout, JSON requests get a 200 response carrying FinishedActionResponse.ok(), and other
 * requests take SimpleUrlLogoutSuccessHandler's redirect to the logout success URL.
 */
package cz.sollania.portaro.user.auth.spring;

import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.web.ResponseEntityHttpResponseWriter;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.SimpleUrlLogoutSuccessHandler;

import static cz.sollania.portaro.web.ResponseHelper.isRequestForJson;
import static org.springframework.http.ResponseEntity.ok;

@RequiredArgsConstructor
public class AjaxAwareSimpleUrlLogoutSuccessHandler extends SimpleUrlLogoutSuccessHandler {

    @NonNull
    private final ResponseEntityHttpResponseWriter responseEntityHttpResponseWriter;

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException, ServletException {
        if (isRequestForJson(request)) {
            // The authentication argument is unused on this path; only a fixed success body is
            // written.
            responseEntityHttpResponseWriter.write(response, ok(FinishedActionResponse.ok()));
        } else {
            // Keeps the standard redirect for browser navigation.
            super.onLogoutSuccess(request, response, authentication);
        }
    }

}
