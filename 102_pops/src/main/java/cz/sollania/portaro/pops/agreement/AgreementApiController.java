/*
 * Exposes three endpoints for a supplier's agreement within one tender. The confirm endpoint hands
 * the tender id, supplier, authentication and department to AgreementProcessor, which finds or
 * creates the agreement and confirms it. The original endpoint streams a blank agreement file
 * straight into the HTTP response, but only for tenders that accept signed agreements. The signed
 * endpoint passes the uploaded multipart file to SignedAgreementUploader. In every endpoint the
 * supplier is bound from the supplier request parameter, and the two state-changing endpoints wrap
 * the returned agreement in FinishedSaveResponse.saved.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.ActiveUser;
import cz.sollania.portaro.commons.web.DownloadFileStreamConsumer;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedSaveResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.pops.Tender;
import cz.sollania.portaro.pops.TenderLoader;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.GenericApiController;

import jakarta.servlet.http.HttpServletResponse;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@RequestMapping("/api/tenders/{tender}/agreements")
@RequiredArgsConstructor
@ResponseBody
public class AgreementApiController extends GenericApiController {

    @NonNull
    private final TenderLoader tenderLoader;

    @NonNull
    private final FileAgreementCreator fileAgreementCreator;

    @NonNull
    private final AgreementProcessor agreementProcessor;

    @NonNull
    private final SignedAgreementUploader signedAgreementUploader;

    /**
     * Confirmation runs on a GET request; the whole find-or-create-then-confirm sequence lives in
     * AgreementProcessor.
     */
    @GetMapping("confirm")
    public ActionResponse confirmAgreement(
            @PathVariable("tender") int tenderId,
            @RequestParam("supplier") User supplier,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        var agreement = agreementProcessor.processAgreementConfirmation(new AgreementProcessConfirmationCommand(
                tenderId,
                supplier,
                currentAuth,
                ctx
        ));

        return FinishedSaveResponse.saved(agreement);
    }

    @GetMapping("original")
    public void downloadOriginalAgreement(
            @PathVariable("tender") int tenderId,
            @RequestParam("supplier") User supplier,
            HttpServletResponse response,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        // The tender is loaded first so that its acceptance flag can be checked before anything is
        // written to the response.
        Tender tender = tenderLoader.getById(tenderId);
        // Throws AccessDeniedException when the tender is not accepting signed agreements, so no
        // file is produced for it.
        AccessDeniedException.throwIfNot(tender.isAcceptingSignedAgreement());

        DownloadFileStreamConsumer downloadStreamConsumer = new DownloadFileStreamConsumer(response)
                .forceAttachmentContentDisposition();

        // Returns void because FileAgreementCreator writes the generated file into the response
        // through the download consumer.
        fileAgreementCreator.createBlankAgreementFile(
                tender,
                supplier.getRid(),
                downloadStreamConsumer,
                currentAuth,
                ctx
        );

    }

    @PostMapping("signed")
    public ActionResponse uploadSignedAgreement(
            @PathVariable("tender") int tenderId,
            @RequestParam("supplier") User supplier,
            @RequestParam("fileData") MultipartFile fileData,
            @ActiveUser User activeUser,
            @CurrentDepartment Department ctx,
            UserAuthentication currentAuth
    ) {
        // Everything about storing the uploaded file and the agreement is left to
        // SignedAgreementUploader.
        var agreement = signedAgreementUploader.uploadSignedAgreement(new SignedAgreementUploadCommand(
                tenderId,
                supplier,
                fileData,
                activeUser,
                currentAuth,
                ctx
            )
        );

        return FinishedSaveResponse.saved(agreement);

    }

}
