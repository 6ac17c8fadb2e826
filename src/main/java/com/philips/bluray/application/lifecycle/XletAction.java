/*
 * Carries one lifecycle request (load, init, pause, start, destroy, silent destroy or remove) for
 * a single Application and performs it when execute is called. execute asks the Application which
 * action to actually run, then calls the matching private step. Each step invokes the xlet's
 * lifecycle method with privileges and, on success, reports the result back through the
 * Application's xletLoaded, xletInitialized, xletPaused, xletStarted or xletDestroyed callback. On
 * failure it logs and, except for destroy, calls notifyFailure. The Application's state at the
 * first execute is recorded for later reads.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.invocation.InvocationTable;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppID;

final class XletAction {

    /**
     * Action codes; RESUME_XLET and UNLOAD_XLET are named by toString but have no case in execute,
     * so they reach its default branch if getAction returns them.
     */
    static final int INVALID = 0;

    static final int LOAD_XLET = 1;

    static final int INIT_XLET = 2;

    static final int PAUSE_XLET = 3;

    static final int START_XLET = 4;

    static final int DESTROY_XLET = 5;

    static final int RESUME_XLET = 6;

    static final int UNLOAD_XLET = 7;

    static final int SILENT_DESTROY_XLET = 8;

    static final int REMOVE_XLET = 9;

    private final int action;

    /**
     * Holds the sentinel SILENT_DESTROY_XLET until the first execute replaces it with the
     * Application's state, which is why it is not final.
     */
    private int fromState;

    /**
     * Passed to destroyXlet; when false, the xlet may refuse the destroy.
     */
    private final boolean unconditional;

    /**
     * Set inside the privileged destroy when a conditional destroy is refused, which keeps
     * xletDestroyed from being called.
     */
    boolean interruptedDestroy = false;

    private final Application application;

    private final String ENTNAME = getClass().getName();

    XletAction(Application application, int action) {
        // Defaults to unconditional, so a destroy requested this way cannot be refused.
        this(application, action, true);
    }

    XletAction(Application application, int action, boolean unconditional) {
        this.application = application;
        this.unconditional = unconditional;
        this.action = action;
        this.fromState = SILENT_DESTROY_XLET;
    }

    int getFromState() {
        return fromState;
    }

    int getAction() {
        return action;
    }

    /**
     * Return Application where the action belongs to
     *
     * @return Application
     */

    Application getApplication() {
        return application;
    }

    /**
     * Gets the id of the application where the action belongs to
     *
     * @return AppID
     * @see #getApplication
     */
    AppID getAppID() {
        return application.getAppID();
    }

    /**
     * Executes the specific action for the appID that is supplied with the action
     */

    void execute() {
        Log.debug(ENTNAME, "@@@@@ Executing action " + action + " for xlet, appID="
                + application.getAppID() + ", isDeleted="
                + application.isDeleted());
        // A deleted application gets no action at all, not even a failure notice.
        if (application.isDeleted()) {
            return;
        }
        // The switch runs on the Application's answer for the requested code, which can differ
        // from this.action; the INVALID case still reports the requested code.
        int action = application.getAction(this.action);
        // Only the first execute records the state, so an action that is executed again keeps the
        // state it started from.
        if (fromState == XletAction.SILENT_DESTROY_XLET) {
            // initialize fromState
            fromState = application.getState();
        }
        switch (action) {
            case LOAD_XLET:
                // The id returned here is handed back to deregisterCall after the step, even when
                // willBeDeleted skips the step.
                int loadId = InvocationTable.registerCall(LOAD_XLET, -1);

                // skipped when the application is about to be deleted
                if (!application.willBeDeleted()) {
                    executeLoad();
                }
                InvocationTable.deregisterCall(loadId);
                break;
            case INIT_XLET:
                int initId = InvocationTable.registerCall(INIT_XLET, -1);

                if (!application.willBeDeleted()) {
                    executeInit();
                }
                InvocationTable.deregisterCall(initId);
                break;
            case PAUSE_XLET:
                int pauseId = InvocationTable.registerCall(PAUSE_XLET, -1);
                // skipped when the application is about to be deleted
                if (!application.willBeDeleted()) {
                    executePause();
                }
                InvocationTable.deregisterCall(pauseId);
                break;
            case START_XLET:
                int startId = InvocationTable.registerCall(START_XLET, -1);

                // skipped when the application is about to be deleted
                if (!application.willBeDeleted()) {
                    executeStart();
                }
                InvocationTable.deregisterCall(startId);
                break;
            case DESTROY_XLET:
                int destroyId = InvocationTable.registerCall(DESTROY_XLET, -1);

                // Unlike the steps above, destroy runs even when the application will be deleted.
                executeDestroy();
                InvocationTable.deregisterCall(destroyId);
                break;
            case SILENT_DESTROY_XLET:
                // no check for willBeDeleted to guarantee an internal stop
                application.xletDestroyed(this);
                break;
            case REMOVE_XLET:
                application.xletRemoved();
                break;
            case INVALID:
                application.notifyFailure(this.action);
                break;
            default:
                // Reached for RESUME_XLET, UNLOAD_XLET or any unknown code.
                throw new IllegalArgumentException(
                        "Incorrect action type: " + action);
        }
    }

    /**
     * Report warning to logging module
     *
     * @param e Exception caused by the Xlet
     * @param where the action that failed
     * @param notify whether the application is notified of the failure
     */
    private void reportXletError(Throwable e, int where, boolean notify) {

        Log.warning(ENTNAME, "Action " + getDescription(where)
                + " failed on xlet. Classname=" + application.getClassName());
        Log.info(ENTNAME, e, "Xlet caused an exception, see StackTrace.");

        // Only destroy passes false, so a failed destroyXlet is logged without calling
        // notifyFailure.
        if (notify) {
            application.notifyFailure(where);
        }
    }

    private String getDescription(int where) {
        String result = null;

        switch (where) {
            case LOAD_XLET:
                result = "loadXlet";
                break;
            case INIT_XLET:
                result = "initXlet";
                break;
            case PAUSE_XLET:
                result = "pauseXlet";
                break;
            case START_XLET:
                result = "startXlet";
                break;
            case DESTROY_XLET:
                result = "destroyXlet";
                break;
            case RESUME_XLET:
                result = "resumeXlet";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    private void executeLoad() {
        // construct classloader;
        String classPath = application.getClassPath();
        // Entries are separated by ';', and StringTokenizer drops empty entries. For example,
        // "app.jar;jar:file:/d/lib.jar!/" yields a file URL for app.jar and a parsed jar: URL for
        // the second entry.
        StringTokenizer classPathTokens = new StringTokenizer(classPath, ";");
        Vector urlVector = new Vector(classPathTokens.countTokens());
        URL url = null;
        while (classPathTokens.hasMoreTokens()) {
            String urlString = classPathTokens.nextToken();
            try {
                if (urlString.startsWith("jar:")) {
                    url = new URL(urlString);
                } else {
                    url = new File(urlString).toURL();
                }
                urlVector.add(url);
            } catch (MalformedURLException e) {
                Log.error(ENTNAME, "Malformed url :");
                continue;
            }
        }
        URL[] urls = new URL[urlVector.size()];
        urlVector.copyInto(urls);
        // The loader is built inside doPrivileged with the application's context and the system
        // class loader as parent, and its user dir is set from getBaseDir.
        BDJClassLoader loader = (BDJClassLoader) AccessController
                .doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        BDJClassLoader loader = new BDJClassLoader(urls,
                                application.getAppContext(),
                                ClassLoader.getSystemClassLoader(), true);
                        loader.setUserDir(getBaseDir());
                        return loader;
                    }

                });

        Xlet xlet = null;

        try {
            Log.info(ENTNAME, "Loading xlet :" + application.getClassName());

            // Any Throwable from loading or instantiating the class, including a
            // ClassCastException when the class is not an Xlet, destroys the new loader before the
            // failure is reported.
            xlet = (Xlet) loader.loadClass(application.getClassName())
                    .newInstance();
            Log.info(ENTNAME, "Xlet loaded. Classname="
                    + application.getClassName() + ", Classloader=" + loader);
        } catch (Throwable e) {
            loader.destroy();
            reportXletError(e, LOAD_XLET, true);
            return;
        }

        // report to Application to make the state transition
        application.xletLoaded(loader, xlet, this);

        Log.debug(ENTNAME, "Loaded : " + application.getClassName());
    }

    private void executeInit() {
        try {
            Log.info(ENTNAME, "Initializing xlet. Classname="
                    + application.getClassName());
            try {
                // The xlet's code runs inside doPrivileged. A checked exception comes back wrapped
                // in PrivilegedActionException, and the unwrap below lets the outer catch report
                // the xlet's own exception.
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        application.getXlet().initXlet(application);
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            Log.info(ENTNAME,
                    "Xlet initialized. Classname=" + application.getClassName());
        } catch (Throwable e) {
            reportXletError(e, INIT_XLET, true);
            return;
        }
        // Reached only when initXlet returned normally.
        application.xletInitialized(this);

        Log.debug(ENTNAME, "Initialized : " + application.getClassName());
    }

    private void executePause() {
        try {
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() {
                        application.getXlet().pauseXlet();
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
        } catch (Throwable e) {
            reportXletError(e, PAUSE_XLET, true);
            return;
        }
        // the xlet is assumed paused once pauseXlet returns
        application.xletPaused(this);
        Log.debug(ENTNAME, "Paused : " + application.getClassName());
    }

    private void executeStart() {
        try {
            Log.info(ENTNAME,
                    "Starting xlet. Classname=" + application.getClassName());
            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        application.getXlet().startXlet();
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            Log.info(ENTNAME,
                    "Xlet started. Classname=" + application.getClassName());
        } catch (Throwable e) {
            reportXletError(e, START_XLET, true);
            return;
        }
        // Reached only when startXlet returned normally; a refusal through
        // XletStateChangeException is reported as a START_XLET failure instead.
        application.xletStarted(this);
        Log.debug(ENTNAME, "Started : " + application.getClassName());
    }

    private void executeDestroy() {
        // With no xlet there is nothing to destroy, so no xletDestroyed callback is made.
        Xlet xlet = application.getXlet();
        boolean exfailed = false;

        if (xlet == null) {
            return;
        }

        try {

            Log.info(ENTNAME, "Destroying xlet. Classname="
                    + application.getClassName());

            try {
                AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws XletStateChangeException {
                        // The xlet is read again inside the block; a null here also returns
                        // without calling destroyXlet.
                        Xlet xlet = application.getXlet();
                        if (xlet == null) {
                            return null;
                        }
                        try {
                            xlet.destroyXlet(unconditional);
                        } catch (XletStateChangeException e) {
                            // An XletStateChangeException from an unconditional destroy is
                            // ignored, and the destroy counts as done.
                            if (!unconditional) {
                                // the xlet refused a conditional destroy
                                interruptedDestroy = true;
                            }
                        }
                        return null;
                    }
                });
            } catch (PrivilegedActionException e) {
                throw e.getException();
            }
            Log.info(ENTNAME, "Xlet destroyed. Classname="
                    + application.getClassName());
        } catch (Throwable e) {
            // destroyXlet should not throw exceptions
            // Note that Thread.stop() throws ThreadDeath which extends Error
            reportXletError(e, DESTROY_XLET, false);
            // A failure here does not end the procedure; xletDestroyed still follows unless the
            // xlet refused.
            exfailed = true;
        }
        // continue destroying the xlet anyway
        if (exfailed) {
            Log
                    .warning(ENTNAME, "destroyXlet() failed, "
                            + "but system still continues destroy procedure");
        }

        // When the xlet refused, no destroyed transition is reported to the Application.
        if (!interruptedDestroy) {
            application.xletDestroyed(this);
            Log.debug(ENTNAME, "Destroyed : " + application.getClassName());
        } else {
            Log.debug(ENTNAME, "Destroyed : " + application.getClassName()
                    + " interrupted by Xlet");
        }
    }

    public String toString() {
        String result = null;
        switch (action) {
            case LOAD_XLET:
                result = "LOAD_XLET";
                break;
            case UNLOAD_XLET:
                result = "UNLOAD_XLET";
                break;
            case INIT_XLET:
                result = "INIT_XLET";
                break;
            case PAUSE_XLET:
                result = "PAUSE_XLET";
                break;
            case START_XLET:
                result = "START_XLET";
                break;
            case DESTROY_XLET:
                result = "DESTROY_XLET";
                break;
            case RESUME_XLET:
                result = "RESUME_XLET";
                break;
            case SILENT_DESTROY_XLET:
                result = "SILENT_DESTROY_XLET";
                break;
            case REMOVE_XLET:
                result = "REMOVE_XLET";
                break;
            case INVALID:
                result = "INVALID";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        // For example, a START_XLET action executed from state 3 reads "FROM=3, action=START_XLET,
        // appID=..."; before the first execute, FROM shows 8, the sentinel.
        result = "FROM=" + fromState + ", action=" + result + ", appID="
                + application.getAppID();
        return result;
    }

    private String getBaseDir() {
        // The application's base dir as resolved by JarInfo, used as the class loader's user dir.
        return JarInfo.resolveBaseDir(application.getAppContext().getBaseDir());
    }

}
