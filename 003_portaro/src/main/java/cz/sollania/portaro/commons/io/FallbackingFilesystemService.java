/*
 * Chooses per call between a primary and a fallback filesystem service, by the current value of
 * the enabled provider, and forwards the storage call unchanged. The fallback is an alternative,
 * not a retry: if the primary throws, the exception propagates and the fallback is not tried.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.object.Provider;

import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FallbackingFilesystemService implements FilesystemService {

    /**
     * Read anew on every call, so switching services needs no rebuild; a null value fails on
     * unboxing.
     */
    @NonNull
    private final Provider<Boolean> primaryServiceEnabled;

    @NonNull
    private final FilesystemService primary;


    @NonNull
    private final FilesystemService fallback;

    @Override
    public String storeBlob(@NonNull InputStream is, @NonNull String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException {
        // The stream is handed to exactly one service, so it is consumed once.
        return primaryServiceEnabled.get() ? primary.storeBlob(is, uuid) : fallback.storeBlob(is, uuid);
    }

    @Override
    public FsFile save(@NonNull InputStream is, @NonNull String uuid) throws IllegalStateException, FeatureNotEnabledException, IOException {
        return primaryServiceEnabled.get() ? primary.save(is, uuid) : fallback.save(is, uuid);
    }

    @Override
    public FsFile save(@NonNull InputStream is) throws IllegalStateException, FeatureNotEnabledException, IOException {
        return primaryServiceEnabled.get() ? primary.save(is) : fallback.save(is);
    }
}
