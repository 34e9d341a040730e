/*
 * Converts the barcode and RFID of a Ziskej response into a ZiskejExemplar holding a set of
 * scannable identifiers. A field counts only when it has text after trimming. If neither field
 * qualifies, the method returns null instead of an empty exemplar. For example, barcode "  " with
 * RFID "123" yields an exemplar holding a single Rfid.
 */
package cz.sollania.portaro.ext.ziskej;

import cz.sollania.portaro.commons.scan.BarCode;
import cz.sollania.portaro.commons.scan.Rfid;
import cz.sollania.portaro.commons.scan.Scannable;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.ext.ziskej.json.ExemplarableZiskejResponse;
import cz.sollania.portaro.ext.ziskej.model.ZiskejExemplar;

import jakarta.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;

public class ZiskejConverterUtils {

    public static @Nullable ZiskejExemplar mapExemplar(@NonNull ExemplarableZiskejResponse exemplarableResponse) {
        // The capacity is 2 because at most a barcode and an RFID are added.
        Set<Scannable> scannableIdentifiers = new HashSet<>(2);

        if (StringUtil.hasTrimmedLength(exemplarableResponse.barcode())) {
            scannableIdentifiers.add(new BarCode(exemplarableResponse.barcode()));
        }

        if (StringUtil.hasTrimmedLength(exemplarableResponse.rfid())) {
            scannableIdentifiers.add(new Rfid(exemplarableResponse.rfid()));
        }

        if (scannableIdentifiers.isEmpty()) {
            return null;
        }

        return new ZiskejExemplar(scannableIdentifiers);
    }

}
