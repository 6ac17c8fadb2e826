package org.dvb.dsmcc;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.dsmcc.DSMCCObjectRegistry;
import com.philips.bluray.io.dsmcc.JarInfo;

import java.io.File;
import java.io.FileNotFoundException;

import org.dvb.application.AppID;

/**
 * A file of the disc's mounted jars. A relative path is taken from the calling
 * application's base directory. Loaded objects are kept per application by the
 * DSMCCObjectRegistry, which unloads them when the application is destroyed.
 */
public class DSMCCObject extends File {
    /** The application that loaded this object; null while not loaded. */
    private AppID loadedBy;
    private boolean loaded;

    public DSMCCObject(String path) {
        super(resolve(path));
    }

    public DSMCCObject(String path, String name) {
        super(resolve(path), name);
    }

    private static String resolve(String path) {
        String baseDir = AppInfo.getBaseDir();
        if (new File(path).isAbsolute() || baseDir == null) {
            return path;
        }
        return JarInfo.resolveBaseDir(baseDir) + File.separator + path;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Loads the object for the calling application.
     *
     * @throws FileNotFoundException if the file does not exist
     */
    public synchronized void synchronousLoad() throws FileNotFoundException {
        if (!exists()) {
            throw new FileNotFoundException(getPath());
        }
        if (!loaded) {
            loaded = true;
            loadedBy = AppInfo.getAppId();
            if (loadedBy != null) {
                DSMCCObjectRegistry.getInstance().register(this, loadedBy);
            }
        }
    }

    public synchronized void unload() throws NotLoadedException {
        if (!loaded) {
            throw new NotLoadedException(getPath());
        }
        loaded = false;
        if (loadedBy != null) {
            DSMCCObjectRegistry.getInstance().unregister(this, loadedBy);
            loadedBy = null;
        }
    }
}
