package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;

/** What the application manager needs to create and start one application of a title. */
public class BDJAppData {
    private final AppAttributesImpl appAttribute;
    private final String classPath;
    private final String className;
    private final String baseDirectory;
    private final boolean autostart;

    public BDJAppData(AppAttributesImpl appAttribute, String classPath, String className, String baseDirectory,
            boolean autostart) {
        this.appAttribute = appAttribute;
        this.classPath = classPath;
        this.className = className;
        this.baseDirectory = baseDirectory;
        this.autostart = autostart;
    }

    public AppAttributesImpl getAppAttribute() {
        return appAttribute;
    }

    public String getClassPath() {
        return classPath;
    }

    public String getClassName() {
        return className;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    public boolean isAutostart() {
        return autostart;
    }

    /** The id of the base jar: the 5 digits the base directory starts with ("00003/x" gives 3). */
    public int getJarId() {
        String base = baseDirectory.startsWith("/") ? baseDirectory.substring(1) : baseDirectory;
        return Integer.parseInt(base.substring(0, Math.min(5, base.length())));
    }
}
