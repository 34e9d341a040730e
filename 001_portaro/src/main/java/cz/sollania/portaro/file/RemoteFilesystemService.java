package cz.sollania.portaro.file;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.oxm.AppserverTag;
import cz.sollania.portaro.commons.io.FilesystemService;
import cz.sollania.portaro.id.UuidGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Element;

/**
 * Stores files in the blob directory of the appserver (used when the blob directory is not
 * accessible locally). The data are sent base64-encoded; the appserver answers with the path of
 * the stored file relative to its blob directory and its size.
 */
@RequiredArgsConstructor
public class RemoteFilesystemService implements FilesystemService {

    public static final String PATH = "/ulozit_blob";

    @NonNull private final MappingAppserverService mappingAppserver;

    @Override
    public String storeBlob(@NonNull InputStream is, @NonNull String uuid) throws IOException {
        return save(is, uuid).getBlobDirRelativeFilePath();
    }

    @Override
    public FsFile save(@NonNull InputStream is) throws IOException {
        return save(is, UuidGenerator.forRandomString());
    }

    @Override
    public FsFile save(@NonNull InputStream is, @NonNull String uuid) throws IOException {
        AppserverTag body = AppserverTag.group("blob")
                .addChild("UUID", uuid)
                .addChild("DATA", Base64.getEncoder().encodeToString(is.readAllBytes()));
        Element root = mappingAppserver.call(XmlAppserverRequest.byPost(PATH, body), xml -> xml.getRootElement());
        return new RemoteFsFile(root.getChildTextTrim("CESTA"), Long.parseLong(root.getChildTextTrim("VELIKOST")), uuid);
    }

    private record RemoteFsFile(@NonNull String blobDirRelativeFilePath, long size, @NonNull String filename) implements FsFile {

        @Override
        public String getBlobDirRelativeFilePath() {
            return blobDirRelativeFilePath;
        }

        @Override
        public String getFilename() {
            return filename;
        }
    }
}
