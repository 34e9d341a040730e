/*
 * Builds the texts and flag a client shows when an account signed in through an external provider
 * is paired with a library account. getOn narrows the user to a Person and counts existing users
 * that share any of that person's e-mail addresses, which decides whether full registration is
 * offered. It then picks a provider-specific set of message codes. Only BANKID and MOJEID produce
 * a response; FACEBOOK and GOOGLE are rejected with an IllegalArgumentException.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import static cz.sollania.portaro.commons.localization.Texts.ofMessageCodedOrNative;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.pairing.AuthPairingResponse;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.Contact;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AuthPairingResponseProvider implements
    ContextualFunction<AuthableUser, OAuth2Provider, @NonNull AuthPairingResponse> {

  /**
   * Used only to count users that match e-mail parameters; the users themselves are never loaded
   * here.
   */
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

  @Override
  @NonNull
  public AuthPairingResponse getOn(AuthableUser user, OAuth2Provider oAuth2Provider)
      throws ItemNotFoundException {
    var person = Person.requireUserIsPerson(user);
    // The count query runs before the provider is examined, so a FACEBOOK or GOOGLE request still
    // performs it before being rejected.
    var showFullRegistration = showFullRegistration(person);
    // The switch expression has no default branch, so it must name every OAuth2Provider constant;
    // adding a constant to the enum stops this from compiling until a branch is added here.
    return switch (oAuth2Provider) {
      case BANKID -> getBankId(oAuth2Provider, showFullRegistration);
      case MOJEID -> getMojeId(oAuth2Provider, showFullRegistration);
      case FACEBOOK, GOOGLE -> throw new IllegalArgumentException(
          "Facebook or Google are not supported in auth pairing.");
    };
  }

  // Full registration is offered only when no existing user has any of the person's e-mails
  private boolean showFullRegistration(Person person) {
    // The value of every e-mail contact goes into one EMAIL parameter, so a single query counts
    // users matching any of them; with two addresses and one matching user, the count is 1 and
    // full registration is hidden.
    var userEmails = userSearchLoader.getTotalElements(
        StaticParamsModifier.of(UserConstants.SearchParams.EMAIL,
            person.getEmails().stream().map(Contact::getValue).toList()));
    return userEmails < 1;
  }

  /**
   * Arguments are positional: the provider id as a labelled id, the registration flag, then
   * fifteen message codes for the pairing, linking, new-account and cancel sections, in the order
   * the AuthPairingResponse constructor expects.
   */
  @NonNull
  private AuthPairingResponse getMojeId(OAuth2Provider provider, boolean showFullRegistration) {
    return new AuthPairingResponse(LabeledId.createWithIdAsNativeText(provider.getId()), showFullRegistration,
        ofMessageCodedOrNative("login.pairing.mojeid.pairingTitle"),
        ofMessageCodedOrNative("login.pairing.mojeid.pairingFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.pairingSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.linkingWithLibraryAccountTitle"),
        ofMessageCodedOrNative("login.pairing.mojeid.linkingWithLibraryAccountFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.linkingWithLibraryAccountSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.linkingWithLibraryAccountButtonText"),
        ofMessageCodedOrNative("login.pairing.mojeid.newAccountTitle"),
        ofMessageCodedOrNative("login.pairing.mojeid.newAccountFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.newAccountSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.newAccountThirdParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.newAccountButtonText"),
        ofMessageCodedOrNative("login.pairing.mojeid.cancelActionTitle"),
        ofMessageCodedOrNative("login.pairing.mojeid.cancelActionParagraph"),
        ofMessageCodedOrNative("login.pairing.mojeid.cancelActionButtonText")
    );
  }

  /**
   * Same argument layout as getMojeId except for the key prefix, so any change to the order or set
   * of keys in one builder needs the same change in the other.
   */
  @NonNull
  private AuthPairingResponse getBankId(OAuth2Provider provider, boolean showFullRegistration) {
    return new AuthPairingResponse(LabeledId.createWithIdAsNativeText(provider.getId()), showFullRegistration,
        ofMessageCodedOrNative("login.pairing.bankid.pairingTitle"),
        ofMessageCodedOrNative("login.pairing.bankid.pairingFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.pairingSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.linkingWithLibraryAccountTitle"),
        ofMessageCodedOrNative("login.pairing.bankid.linkingWithLibraryAccountFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.linkingWithLibraryAccountSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.linkingWithLibraryAccountButtonText"),
        ofMessageCodedOrNative("login.pairing.bankid.newAccountTitle"),
        ofMessageCodedOrNative("login.pairing.bankid.newAccountFirstParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.newAccountSecondParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.newAccountThirdParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.newAccountButtonText"),
        ofMessageCodedOrNative("login.pairing.bankid.cancelActionTitle"),
        ofMessageCodedOrNative("login.pairing.bankid.cancelActionParagraph"),
        ofMessageCodedOrNative("login.pairing.bankid.cancelActionButtonText")
    );
  }
}
