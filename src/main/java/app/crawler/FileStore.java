/*
 * Saves, reads and deletes byte content as files in one folder: the setting "file.store.dir", or
 * "data/files" when it is unset. An IOException is rethrown as a QueueException carrying only its
 * message.
 */
package app.crawler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Files the program keeps (uploaded backups ...), in the folder of the setting "file.store.dir".
 */
public class FileStore {

    private File folder() {
        // The setting is read again on every call, so a changed folder applies to the next save,
        // read or delete.
        String dir = AppConfig.getInstance().getString("file.store.dir");
        return new File(dir == null ? "data/files" : dir);
    }

    public void saveFile(String name, byte[] content) {
        try {
            // Only the last path element of name is used, so "a/b/c.txt" is stored as "c.txt"
            // directly in the folder.
            File file = new File(folder(), new File(name).getName());
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), content);
        } catch (IOException e) {
            throw new QueueException(e.getMessage());
        }
    }

    public byte[] readFile(String name) {
        try {
            return Files.readAllBytes(new File(folder(), new File(name).getName()).toPath());
        } catch (IOException e) {
            throw new QueueException(e.getMessage());
        }
    }

    public void deleteFile(String name) {
        new File(folder(), new File(name).getName()).delete();
    }
}
