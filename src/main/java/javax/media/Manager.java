/*
 * Creates media players and data sources from URLs, media locators or existing data sources.
 * Creating a player from a locator tries each data source class named for the locator's protocol,
 * connects it, and hands it to a selector that picks a handler by content type. For MPEG, PCM and
 * dripfeed content, the selector uses the built-in handler factories unless a system property asks
 * otherwise; for any other type, it loads handler classes by name and follows proxies recursively.
 * MPEG content must parse as a disc locator and name a playlist that the current title allows. The
 * only shared state is the system time base, which is created on first request.
 */
package javax.media;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.TimeBaseImpl;
import com.philips.bluray.media.player.content.AudioPcmHandlerFactory;
import com.philips.bluray.media.player.content.VideoDripfeedHandlerFactory;
import com.philips.bluray.media.player.content.VideoMpegHandlerFactory;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.selection.TitleContextImpl;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.URLDataSource;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

public final class Manager {

    /**
     * Stays null until the first getSystemTimeBase call, which stores the instance that every
     * later call returns.
     */
    private static TimeBaseImpl systemTimeBase = null;
    private static final String ENTNAME = Manager.class.getName();
    /**
     * Used as the content type on the second attempt, so handler lookup searches the packages
     * derived from "unknown" instead of from the type the source reported.
     */
    public static final String UNKNOWN_CONTENT_NAME = "unknown";

    /**
     * Package-private, so code outside javax.media cannot instantiate the class; every member is
     * static.
     */
    Manager() {
    }

    public static Player createPlayer(URL url)
            throws IOException, NoPlayerException {
        return createPlayer(new MediaLocator(url));
    }

    /**
     * The first pass uses the content type each data source reports; only a NoPlayerException
     * triggers the second pass with "unknown". An IOException from the first pass propagates
     * without a retry.
     */
    public static Player createPlayer(MediaLocator mediaLocator)
            throws IOException, NoPlayerException {
        Player player = null;
        try {
            player = createPlayerFromLocator(mediaLocator, false);
        } catch (NoPlayerException noPlayerException) {
            // Retry without relying on the content type reported by the data source
            player = createPlayerFromLocator(mediaLocator, true);
        }
        if (player == null) {
            throw new NoPlayerException("Player couldn't have been created");
        } else {
            Log.info(ENTNAME, player + " created from media locator : " + mediaLocator.toString());
            return player;
        }
    }

    public static Player createPlayer(DataSource dataSource)
            throws IOException, NoPlayerException {
        // Rejected before getContentType or getLocator is called on it.
        if (dataSource == null) {
            throw new NoPlayerException("DataSource is null");
        } else {
            Player player = null;
            try {
                // Same two-pass scheme as the locator overload: the reported type first, then
                // "unknown" if no handler accepts it.
                player = createPlayerFromDataSource(dataSource, dataSource.getContentType());
            } catch (NoPlayerException noPlayerException) {
                player = createPlayerFromDataSource(dataSource, UNKNOWN_CONTENT_NAME);
            }
            if (player == null) {
                throw new NoPlayerException("Player couldn't have been created");
            } else {
                Log.info(ENTNAME, player + " created from a data source : " + dataSource.getLocator());
                return player;
            }
        }
    }

    /**
     * Lazy creation: the first call builds the time base and later calls return that same object.
     */
    public static TimeBase getSystemTimeBase() {
        if (null == systemTimeBase) {
            systemTimeBase = new TimeBaseImpl();
        }
        return systemTimeBase;
    }

    public static DataSource createDataSource(URL url)
            throws IOException, NoDataSourceException {
        return createDataSource(new MediaLocator(url));
    }

    public static DataSource createDataSource(MediaLocator mediaLocator)
            throws IOException, NoDataSourceException {
        if (mediaLocator == null) {
            throw new NoDataSourceException("No valid MediaLocator.");
        }
        // The protocol selects the candidate class names; an empty or missing protocol is rejected
        // before any class is loaded.
        String protocol = mediaLocator.getProtocol();
        if (protocol == null || "".equals(protocol)) {
            throw new NoDataSourceException("No valid protocol.");
        }
        // Candidates are tried in list order, and the first one that loads, instantiates and
        // connects is returned. Reflection failures and IllegalArgumentException are logged and
        // the next name is tried; an IOException from connect is not caught and leaves the method.
        for (Enumeration enumeration = getDataSourceList(protocol).elements(); enumeration.hasMoreElements();) {
            String className = (String) enumeration.nextElement();
            try {
                DataSource dataSource = (DataSource) Class.forName(className).newInstance();
                dataSource.setLocator(mediaLocator);
                dataSource.connect();
                // MPEG sources must name a playlist that parses as a BDLocator and that the
                // current title allows. Either failure disconnects the source and is thrown out of
                // the loop instead of trying the next class.
                if ("video/mpeg".equals(dataSource.getContentType())) {
                    if (!isLocatorValid(dataSource.getLocator())) {
                        dataSource.disconnect();
                        throw new InvalidPlayListException("Media locator doesn't exist on the disc");
                    }
                    if (!isPlayListAccessible(dataSource.getLocator())) {
                        dataSource.disconnect();
                        throw new InvalidPlayListException("Media locator is not accessible within the current title");
                    }
                }
                Log.info(ENTNAME, "Data source created from a media locator : " + mediaLocator.toString());
                return dataSource;
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException exception) {
                Log.debug(ENTNAME, "createDataSource(): " + exception);
            }
        }

        // No protocol-specific data source found, fall back to a URL based one
        try {
            // A malformed URL becomes a NoDataSourceException, but an IOException from connect
            // propagates unchanged.
            URLDataSource urlDataSource = new URLDataSource(mediaLocator.getURL());
            urlDataSource.connect();
            Log.info(ENTNAME, "Data source created from a media locator URL : " + mediaLocator.getURL());
            return urlDataSource;
        } catch (MalformedURLException exception) {
            Log.debug(ENTNAME, "createDataSource(): " + exception);
            throw new NoDataSourceException("No DataSource found.");
        }
    }

    /**
     * The unprefixed name comes first and is followed by each registered content prefix. Example:
     * with prefixes ["com.x"] and package name P, the result is ["media.content.P.Handler",
     * "com.x.media.content.P.Handler"].
     */
    public static Vector getHandlerClassList(String contentType) {
        String packageName = ContentDescriptor.mimeTypeToPackageName(contentType);
        Vector vector = PackageManager.getContentPrefixList();
        vector = appendToVectorElements(vector, ".media.content." + packageName + ".Handler");
        // Insertion goes into the new vector built by appendToVectorElements, so the prefix list
        // obtained from PackageManager is not modified.
        vector.insertElementAt("media.content." + packageName + ".Handler", 0);
        return vector;
    }

    /**
     * Example for protocol "bd" and prefixes ["com.x"]: ["media.protocol.bd.DataSource",
     * "com.x.media.protocol.bd.DataSource"].
     */
    public static Vector getDataSourceList(String protocol) {
        Vector vector = PackageManager.getProtocolPrefixList();
        vector = appendToVectorElements(vector, ".media.protocol." + protocol + ".DataSource");
        vector.insertElementAt("media.protocol." + protocol + ".DataSource", 0);
        return vector;
    }

    /**
     * The loop ends only by returning a player or by throwing; running out of candidate names
     * gives NoPlayerException, which the caller treats as the trigger for its retry.
     */
    private static Player createPlayerFromLocator(MediaLocator mediaLocator, boolean useUnknownContentType)
            throws IOException, NoPlayerException {
        if (mediaLocator == null) {
            throw new NoPlayerException("No valid MediaLocator.");
        }
        String protocol = mediaLocator.getProtocol();
        Log.debug(ENTNAME, "locator=" + mediaLocator + ", protocol=" + protocol);
        if (protocol == null || "".equals(protocol)) {
            throw new NoPlayerException("No protocol found.");
        }
        Enumeration enumeration = getDataSourceList(protocol).elements();
        do {
            if (!enumeration.hasMoreElements()) {
                throw new NoPlayerException("No Player found.");
            }
            String className = (String) enumeration.nextElement();
            Log.debug(ENTNAME, "dataSourceClassName=" + className);
            DataSource dataSource = null;
            try {
                dataSource = (DataSource) Class.forName(className).newInstance();
                dataSource.setLocator(mediaLocator);
                dataSource.connect();
                Log.debug(ENTNAME, "dataSource=" + dataSource + ", contentType=" + dataSource.getContentType());
                // With "unknown", none of the MPEG, PCM or dripfeed branches in
                // createPlayerFromDataSource match, so only handler classes for "unknown" are
                // tried.
                return useUnknownContentType ? createPlayerFromDataSource(dataSource, UNKNOWN_CONTENT_NAME) : createPlayerFromDataSource(dataSource, dataSource.getContentType());
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoPlayerException | IllegalArgumentException exception) {
                // A candidate that connected but produced no player is disconnected before the
                // next class is tried.
                if (dataSource != null) {
                    dataSource.disconnect();
                }
                Log.debug(ENTNAME, "createPlayerFromLocator(): " + exception);
            } catch (IOException exception) {
                // An IOException (such as a refused playlist) ends the whole search; the source is
                // disconnected before it leaves.
                dataSource.disconnect();
                throw exception;
            }
        } while (true);
    }

    /**
     * Checks run in a fixed order: MPEG, then PCM, then dripfeed, then handler classes found by
     * name. If a built-in handler throws IncompatibleSourceException, control falls through to the
     * later checks and ends in the lookup by name.
     */
    private static Player createPlayerFromDataSource(DataSource dataSource, String contentType)
            throws IOException, NoPlayerException {
        Log.debug(ENTNAME, "Creating player from dataSource=" + dataSource + ", contentType=" + contentType);
        // The playlist checks run even when the old-player property is set, so an inaccessible
        // playlist is refused before any handler is chosen.
        if ("video/mpeg".equals(contentType)) {
            if (!isLocatorValid(dataSource.getLocator())) {
                throw new InvalidPlayListException("Media locator doesn't exist on the disc");
            }
            if (!isPlayListAccessible(dataSource.getLocator())) {
                throw new InvalidPlayListException("Media locator is not accessible within the current title");
            }
            // The built-in handler is used unless the system property requests the old player
            if (AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {
                    return System.getProperty("philips.bluray.useOldVideoMpegPlayer");
                }
            }) == null) {
                VideoMpegHandlerFactory handlerFactory = VideoMpegHandlerFactory.getInstance();
                Handler handler = handlerFactory.newHandler();
                try {
                    handler.setSource(dataSource);
                    return handler;
                } catch (IncompatibleSourceException incompatibleSourceException) {
                    Log.debug(ENTNAME, "createPlayerFromDataSource(): " + incompatibleSourceException);
                }
            }
        }
        // Same presence test as for MPEG, with its own property name; PCM content has no playlist
        // checks.
        if ("audio/pcm".equals(contentType) && AccessController.doPrivileged(new PrivilegedAction() {

            public Object run() {
                return System.getProperty("philips.bluray.useOldAudioPcmPlayer");
            }
        }) == null) {
            AudioPcmHandlerFactory handlerFactory = AudioPcmHandlerFactory.getInstance();
            Handler handler = handlerFactory.newHandler();
            try {
                handler.setSource(dataSource);
                return handler;
            } catch (IncompatibleSourceException incompatibleSourceException) {
                Log.debug(ENTNAME, "createPlayerFromDataSource(): " + incompatibleSourceException);
            }
        }
        if ("video/dvb.mpeg.drip".equals(contentType)) {
            // This check comes before the property test, so a dripfeed player is refused during HD
            // playback whichever handler would have been used.
            if (isHDContentPlaying()) {
                throw new NoPlayerException("Can't create a dripfeed player while HD video is playing");
            }
            if (AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {
                    return System.getProperty("philips.bluray.useOldVideoDripfeedPlayer");
                }
            }) == null) {
                VideoDripfeedHandlerFactory handlerFactory = VideoDripfeedHandlerFactory.getInstance();
                Handler handler = handlerFactory.newHandler();
                try {
                    handler.setSource(dataSource);
                    return handler;
                } catch (IncompatibleSourceException incompatibleSourceException) {
                    Log.debug(ENTNAME, "createPlayerFromDataSource(): " + incompatibleSourceException);
                }
            }
        }
        // Each name is loaded in turn, and a handler that rejects the source, or whose class
        // cannot be loaded or instantiated, is logged and skipped.
        for (Enumeration enumeration = getHandlerClassList(contentType).elements(); enumeration.hasMoreElements();) {
            String className = (String) enumeration.nextElement();
            try {
                MediaHandler mediaHandler = (MediaHandler) Class.forName(className).newInstance();
                mediaHandler.setSource(dataSource);
                if (mediaHandler instanceof Player) {
                    Log.debug(ENTNAME, "using mediaHandler: " + mediaHandler);
                    return (Player) mediaHandler;
                } else {
                    // A handler that is not a Player is treated as a proxy, and its own data
                    // source and content type go through this same method again, so a chain of
                    // proxies is resolved recursively.
                    MediaProxy mediaProxy = (MediaProxy) mediaHandler;
                    DataSource proxyDataSource = mediaProxy.getDataSource();
                    String proxyContentType = proxyDataSource.getContentType();
                    Log.debug(ENTNAME, "It's a proxy, calling createPlayerFromDataSource() again");
                    return createPlayerFromDataSource(proxyDataSource, proxyContentType);
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IncompatibleSourceException | NoDataSourceException exception) {
                Log.debug(ENTNAME, "createPlayerFromDataSource(): " + exception);
            }
        }

        // Reached when no built-in handler returned and no handler class accepted the source.
        throw new NoPlayerException("No Player found.");
    }

    /**
     * Only the first active video player is examined. HD means height of at least 720 or width of
     * at least 1280: 1280x720 counts as HD, while 720x576 does not. A missing control or size
     * gives false.
     */
    private static boolean isHDContentPlaying() {
        Player[] player = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers();
        if (player.length > 0) {
            AWTVideoSizeControl videoSizeControl = (AWTVideoSizeControl) player[0].getControl(AWTVideoSizeControl.class.getName());
            if (videoSizeControl != null) {
                Dimension sourceVideoSize = videoSizeControl.getSourceVideoSize();
                if (sourceVideoSize != null) {
                    if (sourceVideoSize.height >= 720 || sourceVideoSize.width >= 1280) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a new vector in the same order, with the suffix appended to each string. The input
     * is only read, and an empty input gives an empty result.
     */
    private static Vector appendToVectorElements(Vector vector, String suffix) {
        Vector result = new Vector(vector.size());
        for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();) {
            result.addElement((String) enumeration.nextElement() + suffix);
        }
        return result;
    }

    /**
     * The locator counts as valid exactly when the BDLocator constructor accepts its string form.
     */
    private static boolean isLocatorValid(MediaLocator mediaLocator) {
        try {
            new BDLocator(mediaLocator.toString());
            return true;
        } catch (InvalidLocatorException invalidLocatorException) {
            return false;
        }
    }

    /**
     * Same parse as isLocatorValid, but it returns the parsed locator, or null on failure, so the
     * caller can read its playlist id.
     */
    private static BDLocator newBDLocator(MediaLocator mediaLocator) {
        try {
            return new BDLocator(mediaLocator.toString());
        } catch (InvalidLocatorException invalidLocatorException) {
            return null;
        }
    }

    /**
     * A locator that does not parse is refused before the title context is consulted.
     */
    private static boolean isPlayListAccessible(MediaLocator mediaLocator) {
        BDLocator bdLocator = newBDLocator(mediaLocator);
        if (bdLocator == null) {
            return false;
        }
        // The first service context is taken as the current title and is cast to the
        // implementation type to reach its playlist queries.
        TitleContextImpl titleContext = (TitleContextImpl) ServiceContextFactory.getInstance().getServiceContexts()[0];
        if (titleContext == null) {
            return false;
        }
        // A title that allows every playlist accepts any parsed locator. Otherwise only the
        // playlist id is compared: a locator for playlist 5 passes only if some available locator
        // also has id 5, and an empty list refuses everything.
        if (!titleContext.isAllPlaylistsAvailable()) {
            List availablePlaylists = titleContext.getAvailablePlaylists();
            int playListId = bdLocator.getPlayListId();
            for (Iterator iterator = availablePlaylists.iterator(); iterator.hasNext();) {
                BDLocator availableLocator = (BDLocator) iterator.next();
                if (playListId == availableLocator.getPlayListId()) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}
