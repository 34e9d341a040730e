/*
 * Checks an uploaded agreement PDF with iText: it must contain extractable text, carry at least
 * one signature, and every signature must cover the whole document. The file is read fully into
 * memory and parsed. The first failed check returns a negative result with a message code. Only
 * when all checks pass is a positive result with no message returned. I/O errors are rethrown as
 * runtime exceptions.
 */
package cz.sollania.portaro.pops.agreement;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.signatures.SignatureUtil;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.pdf.PdfTextExtractor;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.file.LoadedIdentifiedFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ITextPdfAgreementFileVerifier implements AgreementFileVerifier {

    @Override
    public AgreementFileVerificationResult verifyAgreement(LoadedIdentifiedFile loadedSignedAgreementFile) {
        log.info("Verification of pdf signature of supplier company {}", loadedSignedAgreementFile.getFilename());

        // The whole input is read into a byte array before parsing; the reader and document are
        // closed by try-with-resources in reverse order.
        try (PdfReader pdfReader = new PdfReader(new ByteArrayInputStream(loadedSignedAgreementFile.getInputStream().readAllBytes()));
             PdfDocument document = new PdfDocument(pdfReader)
        ) {
            String pdfContent = new PdfTextExtractor(document).extractAllPages();
            // An empty text result rejects the file before any signature is looked at.
            if (pdfContent.isEmpty())
                return new AgreementFileVerificationResult(false, Texts.ofMessageCoded("file.PdfFileEmpty"));

            SignatureUtil signatureUtil = new SignatureUtil(document);
            List<String> signatureNames = signatureUtil.getSignatureNames();

            if (signatureNames.isEmpty()) {
                log.info("Given pdf is not signed");
                return new AgreementFileVerificationResult(false, Texts.ofMessageCoded("file.PdfFileNotSigned"));
            }

            log.info("Pdf is signed (signatures: {}). Total revisions: {}.", signatureNames, signatureUtil.getTotalRevisions());

            // A signature that does not cover the whole document means bytes were added after it
            // was applied; a single such signature rejects the file, and later signatures are not
            // checked.
            for (String signatureName : signatureNames) {
                boolean coversWholeDocument = signatureUtil.signatureCoversWholeDocument(signatureName);

                if (!coversWholeDocument)
                    return new AgreementFileVerificationResult(false, Texts.ofMessageCoded("file.PdfSignature"));

                log.info("Pdf signature {}, revision {}", signatureName, signatureUtil.getRevision(signatureName));
            }

            // A null message together with true marks success.
            return new AgreementFileVerificationResult(true, null);
        } catch (IOException e) {
            throw ObjectUtil.toRuntimeEx(e);
        }
    }

}
