/*
 * Function adapter that turns a filename suffix into a test temp file, prefixed with the fixed
 * test class's simple name and deleted at JVM exit.
 */
package cz.sollania.portaro.commons.file;

import java.io.File;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * @see FileUtils#createTestTempFile(Class, String)
 */
@Slf4j
@RequiredArgsConstructor
public class TestTempFileCreator implements Function<String, File> {

    @NonNull
    private final Class<?> testClass;

    @Override
    public File apply(String filenameSuffixWithExtension) {
        return FileUtils.createTestTempFile(testClass, filenameSuffixWithExtension);
    }

}
