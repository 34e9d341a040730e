/*
 * Exposes the wallet endpoints under one API path: Apple and Google card generation for the
 * logged-in person in the current department, and the department's card settings with images. The
 * Apple handler returns pass bytes as a file download, and the Google handler returns the save
 * link as the body. The settings handler passes the provider's settings straight into the
 * converter.
 */
package cz.sollania.portaro.ext.wallet;

import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import java.net.URI;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping(WalletCardApiController.WALLET_API_PATH)
@ResponseBody
@RequiredArgsConstructor
public class WalletCardApiController extends GenericApiController {

    public static final String WALLET_API_PATH = "/api/wallet-barcode-card";

    @NonNull
    private final AppleWalletCardCreator appleWalletCardCreator;
    @NonNull
    private final GoogleWalletCardCreator googleWalletCardCreator;
    @NonNull
    private final ContextualProvider<Department, @NonNull CardSettings> cardSettingsContextualProvider;
    @NonNull
    private final ContextualFunction<CardSettings, Department, @NonNull CardSettingsResponse> cardSettingsToResponseConverter;

    @RequestMapping("generate/apple")
    public ResponseEntity<byte[]> getAppleWalletCard(
            @ActiveUser User activeUser,
            @CurrentDepartment Department ctx
    ) throws Exception {
        Person person = Person.requireUserIsPerson(activeUser);
        byte[] passData = appleWalletCardCreator.generateWalletCard(person, ctx);
        HttpHeaders headers = new HttpHeaders();
        // The pkpass media type plus an attachment disposition makes the response a downloadable
        // pass file rather than content to display.
        headers.setContentType(MediaType.valueOf("application/vnd.apple.pkpass"));
        // Fixed file name, sent unchanged for every reader and department.
        headers.setContentDisposition(ContentDisposition.attachment()
                .filename("VerbisLibraryCard.pkpass")
                .build());
        return new ResponseEntity<>(passData, headers, HttpStatus.OK);
    }

    @RequestMapping("generate/google")
    public ResponseEntity<URI> getGooglePayCard(
            @ActiveUser User activeUser,
            @CurrentDepartment Department ctx
    ) throws Exception {
        Person person = Person.requireUserIsPerson(activeUser);
        // A disabled card, a person without a reader role or a signing error throws inside the
        // creator and propagates out of this handler.
        var walletUrl = googleWalletCardCreator.generateWalletCard(person, ctx);
        if (walletUrl == null) {
            throw new IllegalStateException("Google Wallet card generation failed");
        }
        return new ResponseEntity<>(walletUrl, HttpStatus.OK);
    }

    @RequestMapping("settings")
    public CardSettingsResponse getSettings(@CurrentDepartment Department ctx) {
        // Settings are fetched and converted on each request, so every call reads both images
        // again and fails if either cannot be loaded.
        return cardSettingsToResponseConverter.getOn(cardSettingsContextualProvider.getOn(ctx), ctx);
    }
}
