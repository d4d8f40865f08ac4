package de.rennemex.mlfbase.persistance;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.utility.Logger;

/**
 * Keeps texts such as the configuration (CACHE_CONFIG) and the app-start answer (CACHE_APPSTART)
 * as files in the app's storage, one file per key.
 */
public class FilePersister {
    private static FilePersister instance;

    public static synchronized FilePersister getInstance() {
        if (instance == null) {
            instance = new FilePersister();
        }
        return instance;
    }

    /** The folder of the files, in the storage of the running app. */
    private static File directory() {
        return new File(App.getInstance().getFilesDir(), "persister");
    }

    /**
     * The text kept under the key, or null when there is none.
     */
    public synchronized String readString(String key) {
        File file = new File(directory(), key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.LogError("FilePersister: cannot read " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps the text under the key; the file is replaced whole, so a reader never sees half of it.
     */
    public synchronized void persistString(String content, String key) {
        try {
            File directory = directory();
            Files.createDirectories(directory.toPath());
            File temp = new File(directory, key + ".tmp");
            Files.write(temp.toPath(), content.getBytes(StandardCharsets.UTF_8));
            Files.move(temp.toPath(), new File(directory, key).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.LogError("FilePersister: cannot write " + key + ": " + e.getMessage());
        }
    }
}
