/*
 * Stores a certificate chain and private key as two PEM files for the command's department. The
 * pair is first rendered to strings by a CertAndKeySaverMemory. Each string is then saved as UTF-8
 * bytes under the one configured directory, with the configured filename.
 */
package cz.sollania.portaro.acme;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.custom.CustomFileSaveAccessor;

import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class CertAndKeySaverToPemCustomFiles implements Saver<CertificateChainAndPrivateKeySaveCommand, CertificateChainAndPrivateKeySaveCommand> {

    @NonNull private final CustomFileSaveAccessor customFileSaveAccessor;
    @NonNull private final String targetCustomDirectory;
    @NonNull private final String targetCertificateFilename;
    @NonNull private final String targetPrivateKeyFilename;
    @NonNull private final Provider<Integer> keystoreDbFileCreatorIdProvider;

    @NonNull
    @Override
    public CertificateChainAndPrivateKeySaveCommand save(
        @NonNull CertificateChainAndPrivateKeySaveCommand command
    ) {
        // A new in-memory saver is needed for each call because its StringWriters keep everything
        // written to them. A shared instance would append the new PEM text after the old.
        CertAndKeySaverMemory toMemoryCertAndKeySaver = new CertAndKeySaverMemory();

        toMemoryCertAndKeySaver.save(command.chainAndPrivateKey());

        // The certificate file is saved before the key file. If the key save fails, the new
        // certificate remains stored.
        saveStringToCustomDbFile(command.ctx(), targetCertificateFilename, toMemoryCertAndKeySaver.getCertificateChain());
        saveStringToCustomDbFile(command.ctx(), targetPrivateKeyFilename, toMemoryCertAndKeySaver.getPrivateKey());

        return command;
    }

    private void saveStringToCustomDbFile(Department currentDepartment, String filename, String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        // The creator id is read from the provider on every file save rather than once.
        customFileSaveAccessor.saveWithDirCreation(currentDepartment, targetCustomDirectory, filename, bytes, keystoreDbFileCreatorIdProvider.get());
    }

}
