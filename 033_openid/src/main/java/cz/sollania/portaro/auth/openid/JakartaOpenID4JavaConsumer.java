/*
 * Runs the two halves of an OpenID 2.0 login through openid4java's ConsumerManager.
 * beginConsumption discovers the identity URL, associates with the provider and stores the
 * discovery result in the session. It optionally adds an attribute-exchange fetch request and
 * returns the provider URL to redirect to. endConsumption runs when the user comes back to the
 * return URL: it reads and removes that session state, verifies the response against it and turns
 * the result into a Spring Security OpenIDAuthenticationToken. Both calls must see the same HTTP
 * session, and beginConsumption must come first, or verification runs without discovery
 * information.
 */
package cz.sollania.portaro.auth.openid;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.openid4java.association.AssociationException;
import org.openid4java.consumer.ConsumerException;
import org.openid4java.consumer.ConsumerManager;
import org.openid4java.consumer.VerificationResult;
import org.openid4java.discovery.DiscoveryException;
import org.openid4java.discovery.DiscoveryInformation;
import org.openid4java.discovery.Identifier;
import org.openid4java.message.AuthRequest;
import org.openid4java.message.Message;
import org.openid4java.message.MessageException;
import org.openid4java.message.MessageExtension;
import org.openid4java.message.ParameterList;
import org.openid4java.message.ax.AxMessage;
import org.openid4java.message.ax.FetchRequest;
import org.openid4java.message.ax.FetchResponse;
import org.springframework.security.openid.AxFetchListFactory;
import org.springframework.security.openid.OpenIDAttribute;
import org.springframework.security.openid.OpenIDAuthenticationStatus;
import org.springframework.security.openid.OpenIDAuthenticationToken;
import org.springframework.security.openid.OpenIDConsumerException;
import org.springframework.util.StringUtils;

/**
 * OpenID 2.0 relying party on openid4java for jakarta servlet requests: discovers and associates the
 * provider, redirects with an attribute exchange fetch request, and verifies the provider's answer.
 * The discovery information and the requested attributes are kept in the HTTP session between the two steps.
 */
@RequiredArgsConstructor
public class JakartaOpenID4JavaConsumer {

    /**
     * Session keys; the attribute list key is prefixed with this class's name so it does not clash
     * with other session attributes.
     */
    private static final String DISCOVERY_INFO_KEY = DiscoveryInformation.class.getName();
    private static final String ATTRIBUTE_LIST_KEY = JakartaOpenID4JavaConsumer.class.getName() + ".ATTRIBUTES_FETCH_LIST";

    @NonNull
    private final ConsumerManager consumerManager;
    @NonNull
    private final AxFetchListFactory attributesToFetchFactory;

    /**
     * Each instance built this way gets its own ConsumerManager, which then serves both the begin
     * and the end call.
     */
    public JakartaOpenID4JavaConsumer(@NonNull AxFetchListFactory attributesToFetchFactory) {
        this(new ConsumerManager(), attributesToFetchFactory);
    }

    /**
     * @return URL of the provider to redirect the user to
     */
    public String beginConsumption(HttpServletRequest req, String identityUrl, String returnToUrl, String realm) throws OpenIDConsumerException {
        List<?> discoveries;
        try {
            discoveries = consumerManager.discover(identityUrl);
        } catch (DiscoveryException e) {
            throw new OpenIDConsumerException("Error during discovery", e);
        }

        // associate picks one of the discovered endpoints and tries to set up an association with
        // it. The returned information is what verify later checks the response against.
        DiscoveryInformation information = consumerManager.associate(discoveries);
        req.getSession().setAttribute(DISCOVERY_INFO_KEY, information);

        try {
            AuthRequest authReq = consumerManager.authenticate(information, returnToUrl, realm);
            List<OpenIDAttribute> attributesToFetch = attributesToFetchFactory.createAttributeList(identityUrl);
            if (!attributesToFetch.isEmpty()) {
                // A copy of the requested list is stored because endConsumption needs to know
                // which attributes were asked for. When no attributes are wanted nothing is
                // stored, and endConsumption reads null.
                req.getSession().setAttribute(ATTRIBUTE_LIST_KEY, new ArrayList<>(attributesToFetch));
                FetchRequest fetchRequest = FetchRequest.createFetchRequest();
                for (OpenIDAttribute attr : attributesToFetch) {
                    fetchRequest.addAttribute(attr.getName(), attr.getType(), attr.isRequired(), attr.getCount());
                }
                authReq.addExtension(fetchRequest);
            }
            // true asks for a URL suited to an HTTP GET redirect, with the message encoded in the
            // query string.
            return authReq.getDestinationUrl(true);
        } catch (MessageException | ConsumerException e) {
            throw new OpenIDConsumerException("Error processing ConsumerManager authentication", e);
        }
    }

    public OpenIDAuthenticationToken endConsumption(HttpServletRequest request) throws OpenIDConsumerException {
        ParameterList openidResp = new ParameterList(request.getParameterMap());
        DiscoveryInformation discovered = (DiscoveryInformation) request.getSession().getAttribute(DISCOVERY_INFO_KEY);
        @SuppressWarnings("unchecked")
        List<OpenIDAttribute> attributesToFetch = (List<OpenIDAttribute>) request.getSession().getAttribute(ATTRIBUTE_LIST_KEY);
        // The state is removed before verification, so one begin serves only one response; a
        // second callback in the same session finds null for both keys.
        request.getSession().removeAttribute(DISCOVERY_INFO_KEY);
        request.getSession().removeAttribute(ATTRIBUTE_LIST_KEY);

        // The full URL, including the query string, is given to verify, which compares it with the
        // return_to value in the provider's response.
        StringBuffer receivingUrl = request.getRequestURL();
        if (StringUtils.hasLength(request.getQueryString())) {
            receivingUrl.append("?").append(request.getQueryString());
        }

        VerificationResult verification;
        try {
            verification = consumerManager.verify(receivingUrl.toString(), openidResp, discovered);
        } catch (MessageException | DiscoveryException | AssociationException e) {
            throw new OpenIDConsumerException("Error verifying openid response", e);
        }

        Identifier verified = verification.getVerifiedId();
        if (verified == null) {
            // On failure the token carries the claimed identifier from discovery when there is
            // one. With no discovery information in the session, for example when no begin
            // preceded, it carries "Unknown".
            Identifier claimed = discovered == null ? null : discovered.getClaimedIdentifier();
            return new OpenIDAuthenticationToken(OpenIDAuthenticationStatus.FAILURE,
                    claimed == null ? "Unknown" : claimed.getIdentifier(),
                    "Verification status message: [%s]".formatted(verification.getStatusMsg()),
                    Collections.emptyList());
        }

        return new OpenIDAuthenticationToken(OpenIDAuthenticationStatus.SUCCESS, verified.getIdentifier(),
                "Verified OpenID identity", fetchAxAttributes(verification.getAuthResponse(), attributesToFetch));
    }

    private List<OpenIDAttribute> fetchAxAttributes(Message authSuccess, List<OpenIDAttribute> attributesToFetch) throws OpenIDConsumerException {
        // Nothing is returned when no attributes were requested or the answer has no AX extension.
        // A requested attribute with no values is left out, so the result can be shorter than the
        // request.
        if (attributesToFetch == null || !authSuccess.hasExtension(AxMessage.OPENID_NS_AX)) {
            return Collections.emptyList();
        }
        List<OpenIDAttribute> attributes = new ArrayList<>(attributesToFetch.size());
        try {
            MessageExtension ext = authSuccess.getExtension(AxMessage.OPENID_NS_AX);
            // Only an AX fetch response is read; any other AX message type yields an empty list.
            if (ext instanceof FetchResponse fetchResp) {
                for (OpenIDAttribute attr : attributesToFetch) {
                    @SuppressWarnings("unchecked")
                    List<String> values = fetchResp.getAttributeValues(attr.getName());
                    if (!values.isEmpty()) {
                        // The fetched attribute keeps the requested name, type and required flag,
                        // with the values taken from the response.
                        OpenIDAttribute fetched = new OpenIDAttribute(attr.getName(), attr.getType(), values);
                        fetched.setRequired(attr.isRequired());
                        attributes.add(fetched);
                    }
                }
            }
        } catch (MessageException e) {
            throw new OpenIDConsumerException("Attribute retrieval failed", e);
        }
        return attributes;
    }
}
