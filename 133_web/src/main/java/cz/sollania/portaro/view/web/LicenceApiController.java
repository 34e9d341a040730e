/*
 * Exposes the current licence as a LicenceResponse, and provides an update endpoint that calls the
 * key provider and then reports the licence read afterwards.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceResponse;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class LicenceApiController extends GenericApiController {

    @NonNull private final Provider<@NonNull Licence> licenceProvider;
    @NonNull private final Provider<@NonNull String> savingLicenceServerJwtLicenceKeyProvider;

    @RequestMapping("/api/licence")
    public LicenceResponse get() {
        return LicenceResponse.map(licenceProvider.get());
    }

    @RequestMapping("/api/licence/update")
    public ActionResponse update() {
        // called for its side effect of obtaining and saving the licence key
        savingLicenceServerJwtLicenceKeyProvider.get();
        // The licence is read only after the key provider call, so the message shows the licence
        // as it stands after the update. The %s placeholder is filled from the LicenceResponse's
        // toString.
        return new FinishedActionResponse(Texts.ofNative("New licence: %s"
                .formatted(LicenceResponse.map(licenceProvider.get()))));
    }

}
