/*
 * Converts a stored AgreementEntity into a domain Agreement by branching on the entity's type
 * string. A "file-signing" row becomes a LoadedSignedFileAgreement whose file ids are resolved
 * into loaded files through the injected file loader. A "button" row becomes a ButtonAgreement
 * that carries no files. Both branches parse the supplier id text back to a UUID, and any other
 * type returns null.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.file.LoadedIdentifiedFile;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class AgreementFromEntityConverter implements Converter<AgreementEntity, Agreement> {

    @NonNull
    private final ByIdLoadable<LoadedIdentifiedFile, Long> loadedIdentifiedFileLoader;

    @Override
    public Agreement convert(@NonNull AgreementEntity source) {

        if (source.getType().equals("file-signing")) {

            // Each file id goes through ObjectUtil.elvis with loadedIdentifiedFileLoader::getById,
            // so converting such a row also performs the file lookups.
            return new LoadedSignedFileAgreement(
                    source.getId(),
                    source.getTenderId(),
                    StringToUuidConverter.fromString(source.getSupplierRecordId()),
                    source.getCreateDate(),
                    source.getConfirmDate(),
                    source.getDeleteDate(),
                    ObjectUtil.elvis(source.getFulltextAgreementId(), loadedIdentifiedFileLoader::getById),
                    ObjectUtil.elvis(source.getFulltextSignedAgreementId(), loadedIdentifiedFileLoader::getById)
            );

        }

        // The button branch ignores both file-id columns.
        if (source.getType().equals("button")) {

            return new ButtonAgreement(
                    source.getId(),
                    source.getTenderId(),
                    StringToUuidConverter.fromString(source.getSupplierRecordId()),
                    source.getCreateDate(),
                    source.getConfirmDate(),
                    source.getDeleteDate()
            );

        }

        // neznámý typ dodací smlouvy
        return null;
    }

}
