package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.HSceneCleanup;
import com.philips.bluray.graphics.HSceneFactoryImpl;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.HSceneImpl;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;

/**
 * <code>HSceneFactory</code> is a singleton factory class that returns an
 * <code>HScene</code> based on a given <code>HSceneTemplate</code>.
 * <br>An application can request for the best possible scene given the template.
 * An application can request for the best possible scene template given a scene template.
 * An application can request for a default full screen scene for a given device.
 * <code>HSceneFactory</code>implements the Singleton pattern.
 *
 * <p>Preference keys used with <code>HSceneTemplate</code>: 0 graphics
 * configuration, 1 pixel dimension, 2 pixel location, 4 screen dimension,
 * 8 screen location. Priority 1 means required.
 */
public class HSceneFactory {

    /** Hash Map of created scenes; each scene has AppId. Applications share it: synchronized. */
    protected Map scenes;

    /** The state listener registered for each scene with its application, removed at dispose. */
    private Map cleanups = Collections.synchronizedMap(new HashMap());

    /** Constructor. */
    private HSceneFactory() {
        // This map holds one scene per application, keyed by AppID.
        scenes = Collections.synchronizedMap(new HashMap());
    }

    /** Constructor. */
    protected HSceneFactory(boolean fake) {
        scenes = Collections.synchronizedMap(new HashMap());
    }

    /** The singleton <code>HSceneFactory</code> instance. */
    protected static HSceneFactory hsceneFactory;

    /**
     * The vector of <code>HScene</code> objects that have been requested
     * by calls to <code>getBestScene()</code> and
     * <code>getFullScreenScene()</code>.
     */
    protected Vector requestedScenes = new Vector();

    /**
     * Flushes internal references to objects.
     */
    protected synchronized void clear() {
        if (scenes != null) {
            scenes = null;
        }
        if (requestedScenes != null) {
            requestedScenes = null;
        }
        // After this call, getInstance creates a new factory instead of returning this one.
        hsceneFactory = null;
    }
    
    /**
     * Gets the scene from the map.
     */
    private HScene getHScene () {
        AppID appId = AppInfo.getAppId();
        
        // The lookup uses the calling application's AppID, and the result is null when that
        // application has no scene.
        if (scenes.containsKey(appId)) {
            return (HScene) scenes.get(appId);
        }
        
        return null;
    }
    
    /**
     * Gets the singleton instance of the scene factory for the
     * calling application.
     * 
     * @return the singleton instance of the scene factory
     */
    public static synchronized HSceneFactory getInstance() {
        // The method is synchronized so that concurrent first calls create only one instance. The
        // instance is an HSceneFactoryImpl.
        if (hsceneFactory == null) {
            hsceneFactory = new HSceneFactoryImpl();
        }
        return hsceneFactory;
    }

    /**
     * Returns the closest <code>HSceneTemplate</code> object that
     * can be supported.  Only <code>HSceneTemplate</code>
     * with preferences that can be supported by the factory's scene will be
     * considered.
     * 
     * @param templatePrototype a template object used to test whether the
     *  <code>HSceneFactory</code> has the ability to support this scene
     * @return the best possible template or <code>null</code> if the factory cannot support the
     *  specified template
     */
    public HSceneTemplate getBestSceneTemplate(HSceneTemplate templatePrototype) {
        HSceneTemplate bestScreenTemplate = null;
        
        if (templatePrototype != null) {
            /** 
             * Create a template to return the best scene template prototype. 
             */
            bestScreenTemplate = new HSceneTemplate();
            // The steps run in a fixed order: graphics configuration, then pixel values, then
            // screen values. Each step runs only if the one before succeeded, and each writes the
            // values it accepts into bestScreenTemplate.
            boolean validScene = getGraphicsConfigTemplate(templatePrototype, bestScreenTemplate);
            
            if (validScene) {
                validScene = getScenePixelTemplate(templatePrototype, bestScreenTemplate);
            }
            
            if (validScene) {
                // This step may add default screen location and size entries to templatePrototype
                // itself.
                validScene = getSceneScreenTemplate(templatePrototype, bestScreenTemplate);
            }
            
            /** 
             * If the input is not valid discard the best scene template object
             * and set it to be null. 
             */
            if (validScene != true) {
                // Any failed step throws away the partly filled template, so callers get either a
                // complete result or null.
                bestScreenTemplate = null;
            }
        }
        return bestScreenTemplate;
    }
    
    /**
     * Returns the best possible <code>HScene</code> given the template. 
     * The closest <code>HSceneTemplate</code> that can be supported is
     * used to return an <code>HScene</code> that satisfies the application's
     * needs.  Only <code>HSceneTemplate</code> objects
     * with preferences that can be supported by the factory's scene will be considered.
     * 
     * @param sceneTemplate the <code>HSceneTemplate</code> that describes
     * the preferred scene.
     * 
     * @return the requested scene or null if the scene could not be created.
     */
    public HScene getBestScene(HSceneTemplate sceneTemplate) {
        
        HSceneTemplate templateScene = sceneTemplate;
        HScene returnHScene = null;
        HScreen screen = HScreen.getDefaultHScreen();
        
        // A null template is replaced by an empty one, so retrieveScene always receives a
        // template.
        if (templateScene == null) {
            templateScene = new HSceneTemplate();
        }
        
        // Without a default screen or graphics device no scene is created.
        if (screen == null) {
            return returnHScene;
        }
        
        if (screen.getDefaultHGraphicsDevice() == null) {
            return returnHScene;
        }
        
        // An application that already holds its scene is refused before the template is applied,
        // so that scene keeps its place and size.
        if (requestedScenes.contains(getHScene())) {
            return returnHScene;
        }
        
        returnHScene = retrieveScene(templateScene);
        
        if (returnHScene != null) {
            // requestedScenes is also filled by getFullScreenScene. A scene already handed out by
            // either method is not returned again, and the caller gets null. An application's
            // later request therefore yields null once its scene has been handed out.
            if (requestedScenes.contains(returnHScene)) {
                returnHScene = null;
            } else {
                requestedScenes.addElement(returnHScene);
            }
        }
        
        return returnHScene;
    }
    
    /**
     * Resizes the <code>HScene</code> within the physical resolution
     * of the device.
     * 
     * @param scene the <code>HScene</code> needing to be resized.
     * @param newSize the <code>HSceneTemplate</code> that describes
     *  the preferred scene.
     *  
     * @return the template that was passed in.
     * 
     * @throws IllegalStateException - if the HScene parameter is currently
     *  not visible
     * 
     * @see #getBestSceneTemplate
     */
    public HSceneTemplate resizeScene( HScene scene, 
                                       HSceneTemplate newSize)
                                       throws IllegalStateException {
        
        // A null scene is rejected with the same exception as a hidden one.
        if (scene == null || scene.isVisible() == false) {
            throw new IllegalStateException();
        }
        
        // A null newSize is returned as is, and nothing is resized. Otherwise the returned value
        // is the same template that was passed in.
        if (newSize != null) {
            scene.resizeSceneTemplate(newSize);
        }
        
        return newSize;
    }
    
    /**
     * Gets the default <code>HScene</code> for the specified
     * <code>HScreen</code>. This is the full screen dimension scene
     * for the default device for the screen.
     *  
     * @param screen the screen for which the <code>HScene</code>
     * is requested.
     * 
     * @return the default scene for the screen
     */
    public HScene getDefaultHScene(HScreen screen) {
        
        HScene hScene = null;
        
        if (screen != null) {
            HGraphicsDevice graphicsDevice = screen.getDefaultHGraphicsDevice();
            if (graphicsDevice != null) {
                // Passing true returns the application's scene even if it was already handed out,
                // so repeated calls give the same scene.
                hScene = getFullScreenScene(graphicsDevice, true);
            }
        }
        return hScene;
    }
    
    /**
     * Gets the default <code>HScene</code> for the default HAVi screen.
     * This is the full screen dimensions scene for the default
     * device for the screen.
     * 
     * @return the default scene for the screen
     */
    public HScene getDefaultHScene() {
        
        return getDefaultHScene(HScreen.getDefaultHScreen());
    }
    
    private HScene createScene() {
        
        AppID appId = AppInfo.getAppId();
        /**
         * Create a new scene for the calling application.
         */
        return new HSceneImpl(appId);
    }
    
    /**
     * Initializes a scene that has already been created.
     * Puts it in the scenes map and
     * adds it to the scene frame.
     * Add an app state change listener so we can
     * dispose of all our data when the app is killed.
     */
    void initialiseScene(HScene hScene) {
        
        // The scene is stored under the calling application's AppID, one scene per application. A
        // second put for the same ID replaces the earlier entry.
        AppID appId = AppInfo.getAppId();
                        
        /* Add HScene to scenes map. */
        scenes.put(appId, hScene);

        // Add HScene to scene frame
        Frame sceneFrame = HSceneFrame.getInstance();
        // The scene is hidden before it is added to the shared frame, so it stays invisible until
        // the application shows it.
        hScene.setVisible(false);
        sceneFrame.add(hScene);

        // Add a listener so we can clean up for our app when it is destroyed.
        AppsDatabase appsDb = AppsDatabase.getAppsDatabase();
        
        // If the apps database or the proxy is missing, the scene stays registered and in the
        // frame, but no HSceneCleanup listener is attached. Only an error is logged.
        if (appsDb == null) {
            Log.error(ENTNAME, "HSceneFactory.initialiseScene() cannot get apps database");
        } else {
            AppProxy appProxy = appsDb.getAppProxy(appId);
            
            if (appProxy == null) {
                Log.error(ENTNAME, "HSceneFactory.initialiseScene() cannot get apps proxy for appId="+appId);
            } else {
                // The listener keeps a reference to this scene so it can be cleaned up when the
                // application's state changes. Disposing the scene removes it again.
                HSceneCleanup cleanup = new HSceneCleanup(hScene);
                cleanups.put(hScene, cleanup);
                appProxy.addAppStateChangeEventListener(cleanup);
            }
        }
    }

    /**
     * Gets a full screen dimension scene for the specified.
     *  <code> HGraphicsDevice</code>. Returns null if the scene has
     *  already been requested.
     * 
     * @param device the <code>HGraphicsDevice</code> on which the scene
     * should be shown
     *  
     * @return the full screen scene
     */
    public HScene getFullScreenScene(HGraphicsDevice device) {        
        return getFullScreenScene(device, false);
    }
    
    /**
     * Destroys the scene; deallocating graphics resources associated with the
     * scene object.
     */
    public void dispose(HScene scene) {

        // Repeated calls return here. The flag is set before any removal, so a call that arrives
        // during the steps below also returns early.
        if (scene == null || scene.disposed) {
            return;
        }


        /* Set disposed flag. */
        scene.disposed = true;

        /* Remove scene from scene factory. */
        disposeInternal(scene);
        requestedScenes.removeElement(scene);
        
        /* Hide the scene */
        scene.setVisible(false);
        
        /* Clear graphics */
        scene.repaint(0, 0, 0, scene.getSize().width, scene.getSize().height);
        
        /* Finally, remove scene from the frame. */
        Frame hsceneFrame = HSceneFrame.getInstance();
        // The scene is removed from the frame last, after it has been hidden and repainted. The
        // frame is then repainted to redraw the area it covered.
        hsceneFrame.remove(scene);
        hsceneFrame.repaint();
    }

    /**
     * Removes the scene from the scenes map, and its state listener from its application.
     */
    final void disposeInternal(HScene scene) {
        
        /* disposeInternal() is called when an app is killed and also when
         * the app ask for an HScene to be disposed. If the app is killed, it will no 
         * longer have an AppsId, so it will be null. But if we are disposing
         * from our cleanup code, then it can be used to get 
         * the scene from the map. */
        HScene disposedScene = null;
        
        // Scenes not present in the map are ignored, including ones already removed by an earlier
        // call.
        if (scenes.containsValue(scene) == false) {
            return;
        }
        
        /* Get the appId and find the scene. */
        AppID appId = AppInfo.getAppId();
        
        // With no AppID available, the map is searched for the key whose scene equals the given
        // one. The loop stops at the first match, which leaves appId holding that key.
        if (appId == null) {
            
            /* Need to look through the map to find the right scene. */
            /* Call this a bug if we don't find the scene. */
            boolean found = false;
            
            synchronized (scenes) {
                for (Iterator it = scenes.keySet().iterator(); it.hasNext() && found == false;) {
                    appId = (AppID) it.next();
                    
                    if ( ((HScene) scenes.get(appId)).equals(scene) ) {
                        found = true;
                    }
                }
            }
            
            if (found == false){
                Log.error(ENTNAME, "HSceneFactory.disposeInternal() cannot find scene in scene list");
                return;
            }
        }

        // With a non-null AppID from AppInfo, the calling application's entry is looked up
        // directly.
        disposedScene = (HScene) scenes.get(appId);
        
        if (disposedScene != null) {
            scenes.remove(appId);
        } else {
            Log.error(ENTNAME, "HSceneFactory.disposeInternal() cannot retrieve scene with appId: " + appId);
        }
        
        // The application's state listener for this scene goes with it. An application already
        // gone from the database has dropped its listeners itself.
        AppStateChangeEventListener cleanup = (AppStateChangeEventListener) cleanups.remove(scene);
        AppProxy appProxy = cleanup == null ? null : AppsDatabase.getAppsDatabase().getAppProxy(appId);
        if (appProxy != null) {
            appProxy.removeAppStateChangeEventListener(cleanup);
        }
    }

    /**
     * Removes the scenes stored in the Map and remove from Frame.
     */
    static void disposeAll() {
        
        // This works on the current singleton. If there is none, there is nothing to dispose.
        HSceneFactory sceneFactory = hsceneFactory;
        
        if (sceneFactory == null) {
            return;
        }
        
        // A copy, taken under the map's lock, is walked while applications may add or remove
        // scenes.
        Iterator it = new ArrayList(sceneFactory.scenes.values()).iterator();
        Frame sceneFrame = HSceneFrame.getInstance();
        
        // Without a frame, the method returns early and the map is left as it was.
        if (sceneFrame == null) {
            return;
        }
        
        HScene hScene;
        
        /* Remove every scene from the Frame by calling remove(). */
        while (it.hasNext()) {
            hScene = (HScene) it.next();
            sceneFrame.remove(hScene);
        }
        
        // Once the map is cleared and dropped, and the singleton is reset below, the next
        // getInstance call builds a new factory with an empty map and vector.
        sceneFactory.scenes.clear();
        sceneFactory.scenes = null;
        sceneFrame.repaint();
        
        /* Leave it as null. */
        hsceneFactory = null;
        
    }

  /**
   * Return true if no graphics config is requested or the requested one is a
   * valid config of the default graphics device. <br>
   * False if the requested one is not available.
   */
    private boolean getGraphicsConfigTemplate(HSceneTemplate requestTemplate, 
                                              HSceneTemplate bestTemplate) {
        
        /**
         * If either of the templates are null return false.
         */
        if (requestTemplate == null || bestTemplate == null) {
            return false;
        }
        boolean validScene = true;
        
        HGraphicsConfiguration[] supportedConfigurations;
        HGraphicsConfiguration selectedConfiguration = null;
        HGraphicsConfiguration currentConfig;
        int hsceneTemplateConfigPref;
        
        /**
         * Get the configuration Preference Object from the requestTemplate
         * and also get the priority. If the configuration preference Object 
         * is valid then check if the configuration is legal.
         */
        currentConfig = (HGraphicsConfiguration) requestTemplate.getPreferenceObject(HSceneTemplate.GRAPHICS_CONFIGURATION);
        hsceneTemplateConfigPref = requestTemplate.getPreferencePriority(HSceneTemplate.GRAPHICS_CONFIGURATION);
        
        /**
         * Check if the calling application default HGraphicsDevice has a 
         * HGraphicsConfiguration that is same as the one specified in the 
         * input HSceneTemplate. If there is, set the selectedConfiguration 
         * to that config. 
         */
        HScreen screen = HScreen.getDefaultHScreen();
        HGraphicsDevice hgraphicsDevice = screen.getDefaultHGraphicsDevice();
        
        // With no configuration preference the step is valid and nothing is copied into
        // bestTemplate.
        if (currentConfig != null) {
            validScene = false;
            // The requested configuration must equal one of the default device's configurations.
            // If the array is null the result stays false.
            supportedConfigurations = hgraphicsDevice.getConfigurations();
            
            if (supportedConfigurations != null) {
                for (int i = 0; i < supportedConfigurations.length; i++) {
                    if (supportedConfigurations[i].equals(currentConfig)) {
                        selectedConfiguration = currentConfig;
                        validScene = true;
                        break;
                    }
                }
                
                if (validScene) {
                    // The requested priority is copied unchanged, along with the matching
                    // configuration.
                    bestTemplate.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, selectedConfiguration, hsceneTemplateConfigPref);
                }
            }
        }
        return validScene;
    }
    
    /**
     * Return true if the template pixel value are valid.
     * If the Location and Dimension conflicts, check the priority of Location 
     * and Dimension and try to accomodate them.
     */
    private boolean getScenePixelTemplate(HSceneTemplate requestTemplate,
                                          HSceneTemplate bestTemplate) {
        
        /**
         * If either of the templates are null return false.
         */
        if (requestTemplate == null || bestTemplate == null) {
            return false;
        }
        
        boolean validScene = true;
        int mIndex;
        int[] propertyOrder = getScenePixelOrder(requestTemplate);
        
        // A null order means neither pixel key was set. The step is then valid and nothing is
        // copied.
        if (propertyOrder != null) {
            
            /**
             * The order to process the properties is indicated by the array
             * elements valued with Location and Dimension.  The processed properties 
             * are checked for bounds consistency.
             */
            for (mIndex = 0; mIndex < propertyOrder.length; mIndex++) {
                
                /**
                 * Take each property, in descending order of correct. Check for
                 * consistency of each property within its bounds.
                 */
                if (validScene != true) {
                    // After a failed check the remaining properties are skipped, so the result
                    // stays false.
                    continue;
                }
                
                switch (propertyOrder[mIndex]) {
                        /**
                         * Pixel dimension.
                         */
                    case HSceneTemplate.SCENE_PIXEL_DIMENSION:
                        validScene = boundsCheckScenePixelDimension(requestTemplate, bestTemplate);
                        break;
                        /**
                         * Pixel location.
                         */
                    case HSceneTemplate.SCENE_PIXEL_LOCATION:
                        validScene = boundsCheckScenePixelLocation(requestTemplate, bestTemplate);
                        break;
                    default:
                        break;
                }
            }
            /*
             * This procedure is called only when both location and dimension are specified.
             * This have to be done after the bound checking of Location and Dimension because
             * if the values of the location and dimension exceed the screen range
             * then "true" might be returned which may not be correct.
             */
            if (validScene && propertyOrder.length == ORDER_LENGTH) {
                // order[0] is 2 only when the location is required and the dimension is not. The
                // dimension is then trimmed to fit the frame. Otherwise the location is shifted so
                // the dimension keeps its size.
                if (propertyOrder[0] == HSceneTemplate.SCENE_PIXEL_LOCATION) {
                    /**
                     * The location comes first: adjust the dimension.
                     */
                    validScene = balanceScenePixelDimension(bestTemplate);
                } else if (propertyOrder[0] == HSceneTemplate.SCENE_PIXEL_DIMENSION) {
                    /**
                     * The dimension comes first: change the location
                     * value so that the Dimenions can be accomodated in the screen.
                     */
                    validScene = balanceScenePixelLocation(bestTemplate);
                }
            }
        }
        return validScene;
    }
    
  /**
   * Get the order in which we want to check the pixel scene related to template.<br>
   * Return an order from (LOCATION, DIMESION) or (DIMENSION, LOCATION)
   * In case one of the property is not specified, return an array with only one element.<br>
   * Return null if both properties are not specified.
   */
    private int[] getScenePixelOrder(HSceneTemplate hsceneTemplate) {
        
        /**
         * Setting the order of the properties to null, that is no order.
         */
        int[] order = null;
        if (hsceneTemplate == null) {
            return order;
        }
        
        /**
         * Initialize the HSceneTemplate Dimension and Position priority.
         */
        int locationPriority = 0;
        int dimensionPriority = 0;
        
        /**
         * Set the boolean value of specizedLocation and SpecifiedDimension
         * variables to true in case the corresponding LOCATION and DIMENSION
         * is specified respectively.
         */
        boolean locationSpecified = (hsceneTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION) != null);
        boolean dimensionSpecified = (hsceneTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION) != null);
        
        if (locationSpecified) {
            if (dimensionSpecified) {
                locationPriority  = hsceneTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
                dimensionPriority = hsceneTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
                order = new int[ORDER_LENGTH];
                // Location is checked first only when it is required (priority 1) and the
                // dimension is not. When both are required, neither is, or only the dimension is,
                // the dimension goes first. Example: location priority 1 and dimension priority 2
                // give {2, 1}; priorities 1 and 1 give {1, 2}.
                if (((locationPriority == HSceneTemplate.REQUIRED) && (dimensionPriority == HSceneTemplate.REQUIRED)) ||
                        ((locationPriority != HSceneTemplate.REQUIRED) && (dimensionPriority != HSceneTemplate.REQUIRED))) {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                } else if (locationPriority == HSceneTemplate.REQUIRED && dimensionPriority != HSceneTemplate.REQUIRED) {
                    order[0] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                    order[1] = HSceneTemplate.SCENE_PIXEL_DIMENSION;
                } else if (dimensionPriority == HSceneTemplate.REQUIRED && locationPriority != HSceneTemplate.REQUIRED) {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                } else {
                    order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_PIXEL_LOCATION;
                }
            } else {
                // Only a location was given, so a single entry {2} is returned.
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_PIXEL_LOCATION;
            }
        } else {
            if (dimensionSpecified) {
                // Only a dimension was given, so a single entry {1} is returned. With neither set,
                // the result stays null.
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_PIXEL_DIMENSION;                
            } 
        }   
        return order;
    }
    
  /**
   * Return true if the template screen value are valid.
   * If the Location and Dimension conflicts, check the priority of Location 
   * and Dimension and try to accomodate them.
   */
    private boolean getSceneScreenTemplate(HSceneTemplate requestTemplate, 
                                          HSceneTemplate bestTemplate) {
    
        boolean validScene = false;
        /**
         * If either of the templates are null return false.
         */
        if (requestTemplate != null && bestTemplate != null) {  
            validScene = true;
            /**
             * If the properties are not specified, specify them with a default 
             * value and REQUIRED priority. 
             * If SceneScreenLocation is not specified, then specify a default 
             * value of HScreenPoint(0F, 0F), with REQUIRED priority and
             * put it in the requestTemplate.
             */
            if (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION) == null) {
                if (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION) == null) {
                   // This writes into the caller's template, not into bestTemplate. A screen
                   // location of (0, 0) with priority 1 is added only when neither a screen
                   // location (key 8) nor a pixel location (key 2) was given, so a template with
                   // no placement still gets one to check below.
                   requestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0F, 0F), HSceneTemplate.REQUIRED);
                }
            }
            /**
             * If SceneScreenDimension is not specified, then specify a default 
             * value of HScreenDimension(1F, 1F), with REQUIRED priority and
             * put it in the requestTemplate.
             */
            if (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION) == null) {
                if (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION) == null) {
                    // In the same way, a full-screen size of 1 by 1 with priority 1 is added only
                    // when neither a screen dimension (key 4) nor a pixel dimension (key 1) was
                    // given. An empty template therefore ends up with both screen keys required
                    // and gets the order {4, 8}.
                    requestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(1F, 1F), HSceneTemplate.REQUIRED);
                }
            }
            int[] propertyOrder = getSceneScreenOrder(requestTemplate);
            
            // The defaults added above set the screen keys whenever the matching pixel key is
            // missing, so this is null only when both pixel keys are present.
            if (propertyOrder != null) {        
                int mIndex;
                /**
                 * The order to process the properties is indicated by the array
                 * elements valued with Location and Dimension. The processed properties 
                 * are checked for bounds consistency.
                 */
                for (mIndex = 0; mIndex < propertyOrder.length; mIndex++) {
                    /**
                     * Take each property, in descending order of correct. Check for
                     * consistency of each property within its bounds.
                     */
                    if (validScene != true) {
                        continue;
                    }
                    
                    switch (propertyOrder[mIndex]) {
                            /**
                             * Screen dimension.
                             */
                        case HSceneTemplate.SCENE_SCREEN_DIMENSION:
                            validScene = boundsCheckSceneScreenDimension(requestTemplate, bestTemplate);
                            break;
                            
                            /**
                             * Screen location.
                             */
                        case HSceneTemplate.SCENE_SCREEN_LOCATION:
                            validScene = boundsCheckSceneScreenLocation(requestTemplate, bestTemplate);
                            break;
                        default:
                            break;
                    }
                }
                // As with pixels, a leading 8 means the screen location was required and the
                // screen dimension was not. The dimension is then trimmed; otherwise the location
                // is moved.
                if (validScene && propertyOrder.length == ORDER_LENGTH) {
                    if (propertyOrder[0] == HSceneTemplate.SCENE_SCREEN_LOCATION) {
                        /**
                         * The location comes first: adjust the dimension.
                         */
                        validScene = balanceSceneScreenDimension(bestTemplate);
                    } else if (propertyOrder[0] == HSceneTemplate.SCENE_SCREEN_DIMENSION) {
                        /**
                         * The dimension comes first: change the location
                         * value so that the Dimenions can be accomodated in the screen.
                         */
                        validScene = balanceSceneScreenLocation(bestTemplate);
                    }
                }
            }
        }
        return validScene;
    }
    
  /**
   * Get the order in which we want to check the screen scene related to template.<br>
   * Return an order from (SCREEN_LOCATION, SCREEN_DIMESION) or (SCREEN_DIMENSION, SCREEN_LOCATION)
   * In case one of the property is not specified, return an array with only one element.<br>
   * Return null if both properties are not specified.
   */
    private int[] getSceneScreenOrder(HSceneTemplate requestTemplate) {
        /**
         * Setting the order of the properties to null, that is no order.
         */
        int[] order = null;
        if (requestTemplate == null) {
            return order;
        }
        /**
         * Initialize the HSceneTemplate screen Dimension and screen Position 
         * priority, screenLocationPriority and screenDimensionPriority.
         */
        int locationPriority = 0;
        int dimensionPriority = 0;
        
        /**
         * Set the boolean value of specizedScreenLocation(Dimension) variable 
         * to true as the corresponding location(dimension) has been specified.
         */
        boolean locationSpecified = (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION) != null);
        boolean dimensionSpecified = (requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION) != null);
        
        if (locationSpecified) {
            if (dimensionSpecified) {
                locationPriority  = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
                dimensionPriority = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
                order = new int[ORDER_LENGTH];
                // This uses the same rule as the pixel order, on keys 8 and 4. Screen location
                // goes first, giving {8, 4}, only when it is required and the screen dimension is
                // not; every other combination gives {4, 8}.
                if (((locationPriority == HSceneTemplate.REQUIRED) && (dimensionPriority == HSceneTemplate.REQUIRED)) ||
                        ((locationPriority != HSceneTemplate.REQUIRED) && (dimensionPriority != HSceneTemplate.REQUIRED))) {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                } else if (locationPriority == HSceneTemplate.REQUIRED && dimensionPriority != HSceneTemplate.REQUIRED) {
                    order[0] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                    order[1] = HSceneTemplate.SCENE_SCREEN_DIMENSION;
                } else if (dimensionPriority == HSceneTemplate.REQUIRED && locationPriority != HSceneTemplate.REQUIRED) {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                } else {
                    order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION; 
                    order[1] = HSceneTemplate.SCENE_SCREEN_LOCATION;
                }
            } else {
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_SCREEN_LOCATION;  
            }
        } else {
            if (dimensionSpecified) {
                order = new int[1];
                order[0] = HSceneTemplate.SCENE_SCREEN_DIMENSION;                
            } 
        } 
        return order;
    }

  /**
   *  Check if the dimension can be accomodated on the screen, 
   *  while also checking for a consistent position.
   *  Return true if it obeys the rule above OR it is not specified in the template or we make it fit.<br>
   */
  /* 
   * Pseudo code
   *
   *  constrain_scene_pixel_dimension(HSceneTemplate template, ref_SceneTemplate best_scene_template) {
   *
   *      requested_dimension = template.get_pixel_dimension();
   *      valid = true;
   *
   *      if (requested_dimension is not null) {
   *          frame_dimension = get_frame_dimension();
   *          priority = requested_dimension.get_priority();
   *
   *          switch (priority) {
   *              case REQUIRED:
   *                  if ((requested_dimension.get_width() < 0) || (requested_dimension.get_width() > frame_dimension.width)) valid = false;
   *                  if ((requested_dimension.get_height() < 0) || (requested_dimension.get_height() > frame_dimension.height)) valid = false;
   *                  if (valid) best_scene_template.add_pixel_dimension(requested_dimension);
   *                  break;
   *              case PREFERENCE:
   *              default:
   *                  if (requested_dimension.get_width() < 0) requested_dimension.set_width(0);
   *                  if (requested_dimension.get_width() > frame_dimension.width) requested_dimension.set_width(frame_dimension.width);
   *                  if (requested_dimension.get_height() < 0) requested_dimension.set_height(0);
   *                  if (requested_dimension.get_height() > frame_dimension.height) requested_dimension.set_height(frame_dimension.height);
   *                  if (valid) best_scene_template.add_pixel_dimension(requested_dimension);
   *                  break;
   *              }
   *
   *          }
   *  
   *      return valid;
   *
   *  }
   */
    private boolean boundsCheckScenePixelDimension(HSceneTemplate requestTemplate, 
                                                   HSceneTemplate bestTemplate) {
        /**
         * Initialize the boolean valid to true and get the pixelDimension
         * to type check the Dimension.
         */
        Dimension requestedPixelDimension = (Dimension) requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        
        boolean valid = true;
        if (requestedPixelDimension != null) {
            Dimension frameDimensions = getFrameDimensions(); 
            
            /**
             * Set the Pixel Dimension Priority, if precendence is REQUIRED, then 
             * check for consistency, by compairing the value with the frame 
             * resolution, else make the value conform to the precendence.
             */
            int dimensionPriority = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
            switch (dimensionPriority) {
                case HSceneTemplate.REQUIRED:
                    // LARGEST_PIXEL_DIMENSION is replaced by the frame resolution before the range
                    // test, so a required "largest" request always passes. The fields are written
                    // into the object that getPreferenceObject returned, and that same object is
                    // stored in bestTemplate.
                    if (requestedPixelDimension.equals(HSceneTemplate.LARGEST_PIXEL_DIMENSION)) {
                        /**
                         * If the specified dimension is largest dimension then specify it with
                         * the frame dimensions to adhere it to the full frame dimension.
                         */
                        requestedPixelDimension.width = frameDimensions.width;
                        requestedPixelDimension.height = frameDimensions.height;
                    }
                    
                    // For a required dimension, each side must lie between 0 and the frame size
                    // inclusive. A failure stores nothing in bestTemplate and makes the whole
                    // template unsupported.
                    if ((requestedPixelDimension.width < 0) || (requestedPixelDimension.width > frameDimensions.width)) {
                        /**
                         * If the requested scene's pixel Dimension.width is less than or
                         * greater than the frame dimensions, sceneValidity is set 
                         * to false.
                         */
                        valid = false;
                    }
                    
                    if ((requestedPixelDimension.height < 0) || (requestedPixelDimension.height > frameDimensions.height)) {
                        /**
                         * If the requested scene's pixel Dimension.height is less than or
                         * greater than the frame dimensions, sceneValidity is set 
                         * to false.
                         */
                        valid = false;
                    } 
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, requestedPixelDimension, dimensionPriority);
                    }
                    break;
                    
                default:
                    if (requestedPixelDimension.equals(HSceneTemplate.LARGEST_PIXEL_DIMENSION)) {
                        /**
                         * If the specified dimension is largest dimension then specify it with
                         * the frame dimensions to adhere it to the full frame dimension.
                         */
                        requestedPixelDimension.width = frameDimensions.width;
                        requestedPixelDimension.height = frameDimensions.height;
                    }
                    
                    // A non-required dimension never fails; each side is clamped into the range 0
                    // to the frame size. Example with a 1920 by 1080 frame: 2000 by -5 becomes
                    // 1920 by 0.
                    if (requestedPixelDimension.width < 0) {
                        /**
                         * If the requested scene's pixel Dimension.width is less than 
                         * 0, then it is made as 0.
                         */
                        requestedPixelDimension.width = 0;
                    }
                    if (requestedPixelDimension.width > frameDimensions.width) {
                        /**
                         * If the requested scene's pixel Dimension.width is greater than 
                         * the frame width, it is made as frame width, ie., the 
                         * maximum value it can take.
                         */
                        requestedPixelDimension.width = frameDimensions.width;
                    }
                    
                    if (requestedPixelDimension.height < 0) {
                        /**
                         * If the requested scene's pixel Dimension.height is less than 
                         * 0, then it is made as 0.
                         */
                        requestedPixelDimension.height = 0;
                    }
                    if (requestedPixelDimension.height > frameDimensions.height) {
                        /**
                         * If the requested scene's pixel Dimension.height is greater than 
                         * the frame width, then it is made as frames's height, ie., the
                         * maximum value it can take.
                         */
                        requestedPixelDimension.height = frameDimensions.height;
                    }
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, requestedPixelDimension, dimensionPriority);
                    }
                }
            }
        return valid;
    }
  
  /**
   * Check if the location can be accomodated on the screen, 
   * while also checking for a consistent dimension.
   * Return true if it obeys the rule above OR it is not specified in the template or we make it fit.<br>
   */
/* Pseudo code
 * Invalid when 
 *      If preference is required (and the location will be off the screen), or
 *      If the dimension is too small to show anything of the scene
 *
 * Value Adjustment When
 * If preference is (or default), the location is adjusted so the entire scene will fit in the screen
 *
 *  constrain_scene_pixel_location(HSceneTemplate template, ref_SceneTemplate best_scene_template) {
 *
 *      requested_location = template.get_pixel_location();
 *      valid = true;
 *
 *      if (requested_location is not null) {
 *          frame_dimension = get_frame_dimension()
 *          priority = requested_location.get_priority();
 *          switch (priority) {
 *              case REQUIRED:
 *                  if ((requested_location.x < 0) || (requested_location.x > frame_dimension.width)) valid = false;
 *                  if ((requested_location.y < 0) || (requested_location.y > frame_dimension.height)) valid = false;
 *                  if (valid) best_scene_template.add_pixel_location(requested_location);
 *                  break;
 *
 *              case PREFERENCE:
 *              default:
 *                  if (requested_location.x < 0) requested_location.x = 0;
 *                  if (requested_location.x > frame_dimension.width) requested_location.x = frame_dimension.width;
 *                  if (requested_location.y < 0) requested_location.y = 0;
 *                  if (requested_location.y > frame_dimension.height) requested_location.y = frame_dimension.height;
 *                  if (valid) best_scene_template.add_pixel_location(requested_location);
 *                  break;
 *              }
 *
 *      }
 *  
 *      return valid;
 *
 *  }
 */
    private boolean boundsCheckScenePixelLocation(HSceneTemplate requestTemplate, 
                                                   HSceneTemplate bestTemplate) {
        /**
         * Initialize the boolean valid to true and get the pixelLocation
         * to type check the Location.
         */
        Point requestedPixelLocation = (Point) requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        boolean valid = true;
        
        if (requestedPixelLocation != null) {
            Dimension frameDimensions = getFrameDimensions(); 
            
            /**
             * Set the Pixel Location Priority, if precendence is REQUIRED, then 
             * check for consistency, by compairing the value with the frame 
             * resolution, else make the value conform to the precendence.
             */
            int locationPriority = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
            switch (locationPriority) {
                case HSceneTemplate.REQUIRED:
                    // A required location may equal the frame width or height. The scene then
                    // starts exactly on the right or bottom edge.
                    if ((requestedPixelLocation.x < 0) || (requestedPixelLocation.x > frameDimensions.width)) {
                        /**
                         * If the requested scene's x co-ordinate of pixelLocation is less 
                         * than zero or if it is greater than frame width, the valid is set 
                         * to false.
                         */
                        valid = false;
                     }
                    
                    if ((requestedPixelLocation.y < 0) || (requestedPixelLocation.y > frameDimensions.height)) {
                        /**
                         * If the requested scene's y co-ordinate of pixelLocation is less 
                         * than zero or if it is greater than frame height, the valid is set 
                         * to false.
                         */
                        valid = false;
                    }
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, requestedPixelLocation, locationPriority);
                    }
                    break;
                    
                default:
                    // A non-required location is clamped instead of rejected. Example with a frame
                    // width of 1920: x -10 becomes 0, and x 2500 becomes 1920.
                    if (requestedPixelLocation.x < 0) {
                        /**
                         * If the requested scene's x co-ordinate of pixelLocation is less 
                         * than zero then set it to zero.
                         */
                        requestedPixelLocation.x = 0;
                    }
                    
                    if (requestedPixelLocation.x > frameDimensions.width) {
                        /**
                         * If the requested scene's x co-ordinate of pixelLocation is greater 
                         * than the frame width then set it to frame width, to keep
                         * it within the bounds.
                         */
                        requestedPixelLocation.x = frameDimensions.width;
                    }
                    
                    if (requestedPixelLocation.y < 0) {
                        /**
                         * If the requested scene's y co-ordinate of pixelLocation is less 
                         * than zero then set it to zero. 
                         */
                        requestedPixelLocation.y = 0;
                    }
                    
                    if (requestedPixelLocation.y > frameDimensions.height) {
                        /**
                         * If the requested scene's y co-ordinate of pixelLocation is greater 
                         * than the frame height then set it to frame height, to keep
                         * it within the bounds.
                         */
                        requestedPixelLocation.y = frameDimensions.height;
                    }
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, requestedPixelLocation, locationPriority);
                    }
                }
            }
        return valid;
    }
    
  /**
   *  Check if the dimension can be accomadated on the screen, 
   *  while also checking for a consistent position.
   * Return true if it obeys the rule above OR it is not specified in the template or we make it fit.<br>
   */
    /* Pseudo code
     *
     *  constrain_scene_screen_dimension(HSceneTemplate template, ref_SceneTemplate best_scene_template) {
     *  
     *      requested_dimension = template.get_screen_dimension();
     *      valid = true;
     *      if (requested_dimension is not null) {
     *          priority = requested_dimension.get_priority();
     *          switch (priority) {
     *              case REQUIRED:
     *                  if ((requested_dimension.get_width() < 0.0) || (requested_dimension.get_width() > 1.0)) valid = false;
     *                  if ((requested_dimension.get_height() < 0.0) || (requested_dimension.get_height() > 1.0)) valid = false;
     *                  if (valid) best_scene_template.add_screen_dimension(requested_dimension);
     *                  break;
     *              case PREFERENCE:
     *
     *              default:
     *                  if (requested_dimension.get_width() < 0.0) requested_dimension.set_width(0.0);
     *                  if (requested_dimension.get_width() > 1.0) requested_dimension.set_width(1.0);
     *                  if (requested_dimension.get_height() < 0.0) requested_dimension.set_height(0.0);
     *                  if (requested_dimension.get_height() > 1.0) requested_dimension.set_height(1.0);
     *                  if (valid) best_scene_template.add_screen_dimension(requested_dimension);
     *              break;
     *              }
     *      }
     *      return valid;
     *  }
     */
    private boolean boundsCheckSceneScreenDimension(HSceneTemplate requestTemplate, 
                                                         HSceneTemplate bestTemplate) {
        /**
         * Initialize the boolean valid to true and get the screenDimension
         * to type check the Dimension.
         */
        HScreenDimension requestedScreenDimension = (HScreenDimension) requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        boolean valid = true;
        
        if (requestedScreenDimension != null) {
            /** obtain priority for this preference */
            int screenDimensionPriority = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
            
            switch (screenDimensionPriority) {
                case HSceneTemplate.REQUIRED:
                    // Screen values are fractions of the screen, so the accepted range is 0.0 to
                    // 1.0 inclusive.
                    if ((requestedScreenDimension.width < 0.0) || (requestedScreenDimension.width > 1.0)) {
                        /**
                         * If the requested scene's screen Dimension.width is less than or
                         * greater than 1.0, sceneValidity is set 
                         * to false.
                         */
                        valid = false;
                    }
                        
                    if ((requestedScreenDimension.height < 0.0) || (requestedScreenDimension.height > 1.0)) {
                        /**
                         * If the requested scene's screen Dimension.height is less than or
                         * greater than 1.0, sceneValidity is set 
                         * to false.
                         */
                        valid = false;
                    } 
                    
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, requestedScreenDimension, screenDimensionPriority);
                    }
                    break;
                    
                default:
                    // A non-required screen dimension is clamped and never fails. Example: width
                    // 1.4 and height -0.2 become 1.0 and 0.
                    if (requestedScreenDimension.width < 0) {
                        /**
                         * If the requested scene's screen Dimension.width is less than
                         * zero, then it is made as 0.
                         */
                        requestedScreenDimension.width = 0;
                    }
                    if (requestedScreenDimension.width > 1.0) {
                        /**
                         * If the requested scene's screen Dimension.width is greater than 
                         * 1.0, it is made as 1.0, ie., the 
                         * maximum value it can take.
                         */
                        requestedScreenDimension.width = 1.0F;
                    }
                    
                    if (requestedScreenDimension.height < 0) {
                        /**
                         * If the requested scene's screen Dimension.height is less than 
                         * 0, then it is made as 0.
                         */
                        requestedScreenDimension.height = 0;
                    }
                    if (requestedScreenDimension.height > 1) {
                        /**
                         * If the requested scene's screen Dimension.height is greater than 
                         * 1.0, it is made as 1.0, ie., the 
                         * maximum value it can take.
                         */
                        requestedScreenDimension.height = 1.0F;
                    }
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, requestedScreenDimension, screenDimensionPriority);
                    }
                    break;
                }
        }
        
        return valid;
    }

  /**
   * Check if the location can be accomodated on the screen, 
   * while also checking for a consistent dimension.
   * Return true if it obeys the rule above OR it is not specified in the template or we make it fit.<br>
   */
/* Pseudo code
 * Invalid when 
 *      If precedence is required (and the location will be off the screen), or
 *      If the dimension is too small to show anything of the scene
 *
 * Value Adjustment When
 *      if precedence is (or default), the location is adjusted so the entire scene will fit in the screen
 *
 *  constrain_scene_screen_location(HSceneTemplate template, ref_SceneTemplate best_scene_template) {
 *
 *      requested_location = template.get_screen_location();
 *      valid = true;
 *      if (requested_location is not null) {
 *          priority = requested_location.get_priority();
 *          switch (priority) {
 *              case REQUIRED:
 *                  if ((requested_location.x < 0.0) || (requested_location.x > 1.0)) valid = false;
 *                  if ((requested_location.y < 0.0) || (requested_location.y > 1.0)) valid = false;
 *                  if (valid) best_scene_template.add_screen_location(requested_location);
 *                  break;
 *
 *              case PREFERENCE:
 *              default:
 *                  if (requested_location.x < 0.0) requested_location.x = 0.0;
 *                  if (requested_location.x > 1.0) requested_location.x = 1.0;
 *                  if (requested_location.y < 0.0) requested_location.y = 0.0;
 *                  if (requested_location.y > 1.0) requested_location.y = 1.0;
 *                  if (valid) best_scene_template.add_screen_location(requested_location);
 *                  break;
 *              }
 *  
 *      }
 *  
 *      return valid;
 *  
 *  }
 */
    private boolean boundsCheckSceneScreenLocation(HSceneTemplate requestTemplate, 
                                                    HSceneTemplate bestTemplate) {
        /**
         * Initialize the boolean valid to true and get the screenLocation
         * to type check the Location.
         */
        HScreenPoint requestedScreenLocation = (HScreenPoint) requestTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        boolean valid = true;
        
        if (requestedScreenLocation != null) {
            /** obtain priority for this preference */
            int screenLocationPriority = requestTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
            
            switch (screenLocationPriority) {
                case HSceneTemplate.REQUIRED:
                    // A required screen location must lie within 0.0 to 1.0 on both axes, or
                    // nothing is stored and the template is unsupported.
                    if ((requestedScreenLocation.x < 0.0) || (requestedScreenLocation.x > 1.0)) {
                        /**
                         * If the requested scene's x co-ordinate of screenLocation is less 
                         * than zero or if it is greater than 1.0, the valid is set 
                         * to false.
                         */
                        valid = false;
                    }
                    
                    if ((requestedScreenLocation.y < 0.0) || (requestedScreenLocation.y > 1.0)) {
                        /**
                         * If the requested scene's y co-ordinate of screenLocation is less 
                         * than zero or if it is greater than 1.0, the valid is set 
                         * to false.
                         */
                        valid = false;
                    } 
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, requestedScreenLocation, screenLocationPriority);
                    }
                    break;
                    
                default:
                    // Example: x -0.1 becomes 0, and y 1.3 becomes 1.0.
                    if (requestedScreenLocation.x < 0) {
                        /**
                         * If the requested scene's x co-ordinate of screenLocation is less 
                         * than zero, then it is made as 0.
                         */
                        requestedScreenLocation.x = 0;
                    }
                    if (requestedScreenLocation.x > 1.0) {  
                        /**
                         * If the requested scene's x co-ordinate of screenLocation is greater 
                         * than 1.0, it is made as 1.0, ie., the 
                         * maximum value it can take.
                         */
                        requestedScreenLocation.x = 1.0F;
                    }
                    
                    if (requestedScreenLocation.y < 0) {
                        /**
                         * If the requested scene's y co-ordinate of screenLocation is less 
                         * than zero, then it is made as 0.
                         */
                        requestedScreenLocation.y = 0;
                    }
                    if (requestedScreenLocation.y > 1.0) {
                        /**
                         * If the requested scene's y co-ordinate of screenLocation is greater 
                         * than 1.0, it is made as 1.0, ie., the 
                         * maximum value it can take.
                         */
                        requestedScreenLocation.y = 1.0F;
                    }
                    if (valid) {
                        bestTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, requestedScreenLocation, screenLocationPriority);
                    }
                    break;
                }
            }
        return valid;
    }

    /** 
     * Used when a template has locations and dimension. 
     * PixelLocation as higer priority.
     */
    private boolean balanceScenePixelDimension(HSceneTemplate currentTemplate) {
        /**
         * Pixel Location is represented by Point and pixel Dimension by
         * Dimension, both read from the HSceneTemplate.
         * If the pixel location or dimension is null, then return true.
         */
        Point pixelLocation = (Point) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        Dimension pixelDimension = (Dimension) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        boolean positionValidity = true;
        
        if ((pixelLocation == null) || (pixelDimension == null)) {
            return positionValidity;
        }
        
        /**
         * Get the Pixel Dimension priority.
         */
        int dimensionPriority = currentTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        Dimension frameDimensions = getFrameDimensions();
        
        // When called from getScenePixelTemplate, this runs only when the location is required and
        // the dimension is not, so the trimming branch is the one taken there. Both values are
        // read from bestTemplate, which means they have already passed the bounds checks.
        if (dimensionPriority == HSceneTemplate.REQUIRED) {
            /**
             * If the Pixel Dimension priority is REQUIRED then
             * the check is for the location + dimension is within the screen. 
             * When the width of the location + width of requesteed scene is more than
             * the width frame dimension it is not possible to accomodate the width
             * of the aspect ratio. Hence the valid is set to false.
             * If the sum of height of location + height of the requested scene's
             * dimension is greater than frame height, it is not possible to
             * accomodate the requested setting. Hence the valid is false.
             */
            if (((pixelDimension.width + pixelLocation.x) < 0) ||
                    ((pixelDimension.width + pixelLocation.x) > frameDimensions.width) ) {
                positionValidity = false;
            }
            
            if (((pixelDimension.height + pixelLocation.y) < 0) ||
                    ((pixelDimension.height + pixelLocation.y) > frameDimensions.height) ) {
                positionValidity = false;
            }
        } else {
            /* If the priority is not REQUIRED then we
             * does not check for the validity of the location + dimension.
             * Since the Dimension has lowere priority, it will be adjusted
             * ie., made as sum of location(x, y) and dimension(width, height) 
             * is within the screen bounds.
             */
            if ((pixelDimension.width + pixelLocation.x) > frameDimensions.width) {
                // Example: with a frame width of 1920, x 1600 and width 600 sum to 2200, so the
                // width becomes 320. The bounds check has already kept x within 0 to the frame
                // width, so the trimmed width is never negative.
                pixelDimension.width = frameDimensions.width - pixelLocation.x;
            }
            
            // Example: with a frame height of 1080, y 1000 and height 200 give a height of 80.
            if ((pixelDimension.height + pixelLocation.y) > frameDimensions.height) {
                pixelDimension.height = frameDimensions.height - pixelLocation.y;
            }
        }
        return positionValidity;
    }

    /** 
     * Used when a template has locations and dimension. 
     * Size has higher priority.
     */
    private boolean balanceScenePixelLocation(HSceneTemplate currentTemplate) {
        /**
         * Pixel Location is represented by Point and pixel Dimension by
         * Dimension, both read from the HSceneTemplate.
         * If the pixel location or dimension is null, then return true.
         */
        Point pixelLocation = (Point) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_LOCATION);
        Dimension pixelDimension = (Dimension) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_PIXEL_DIMENSION);
        boolean positionValidity = true;
        
        if ((pixelLocation == null) || (pixelDimension == null)) {
            return positionValidity;
        }
        
        /**
         * Get the Pixel location priority.
         */
        int positionPriority = currentTemplate.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION);
        Dimension frameDimensions = getFrameDimensions();
        
        // Both values come from bestTemplate and have already been bounds-checked. The dimension
        // is at most the frame size, so a shifted coordinate below never goes negative. Example:
        // frame width 1920, width 600 and x 1600 move x to 1320.
        if (positionPriority == HSceneTemplate.REQUIRED) {
            /**
             * If the Pixel location priority is REQUIRED then
             * the check is for the location + dimension is within the screen. 
             * When the width of the location + width of requesteed scene is more than
             * the width frame dimension it is not possible to accomodate the width
             * of the aspect ratio. Hence the valid is set to false.
             * If the sum of height of location + height of the requested scene's
             * dimension is greater than frame height, it is not possible to
             * accomodate the requested setting. Hence the valid is false.
             */
            if (((pixelDimension.width + pixelLocation.x) < 0) ||
                    ((pixelDimension.width + pixelLocation.x) > frameDimensions.width) ) {
                positionValidity = false;
            }
            
            if (((pixelDimension.height + pixelLocation.y) < 0) ||
                  ((pixelDimension.height + pixelLocation.y) > frameDimensions.height) ) {
                positionValidity = false;
              }
        } else {
            /* If the priority is not REQUIRED then the dimension has
             * the higher priority. Hence the location has to be adjusted so as to 
             * adhere to the dimension specified.
             */
            if ((pixelDimension.width + pixelLocation.x) > frameDimensions.width) {
                /**
                 * The X location co-ordinate
                 * is adjusted to fit in the requested Dimension specification.
                 */
                pixelLocation.x = frameDimensions.width - pixelDimension.width;
            }
            
            // Example: with a frame height of 1080, a height of 400 and y 900 move y to 680.
            if ((pixelDimension.height + pixelLocation.y) > frameDimensions.height) {
                /**
                 * The Y location co-ordinate
                 * is adjusted to fit in the requested Dimension specification.
                 */
                pixelLocation.y = frameDimensions.height - pixelDimension.height;
            }
        }
        return positionValidity;
    }
    
    /** 
     * Used when a template has locations and dimension. 
     */
    private boolean balanceSceneScreenDimension(HSceneTemplate currentTemplate) {
        /**
         * Screen Location is represented by HScreenPoint and screen
         * Dimension by HScreenDimension, both read from the HSceneTemplate.
         * If the scene screen location or dimension is null, 
         * then return true.
         */
        HScreenPoint screenLocation = (HScreenPoint) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        HScreenDimension screenDimension = (HScreenDimension) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        boolean screenValidity = true;
        
        if ((screenLocation == null) || (screenDimension == null)) {
            /**
             * If the screen location or dimension specified is null, return 
             * screenValidity as true.
             */
            return screenValidity;
        }
        
        /**
         * Get the screen Dimension priority.
         */
        int screenDimensionPriority = currentTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        // When called from getSceneScreenTemplate, this runs only when the screen location is
        // required and the screen dimension is not, so the trimming branch is the one taken there.
        if (screenDimensionPriority == HSceneTemplate.REQUIRED) {
            if (((screenDimension.width + screenLocation.x) < 0) ||
                    ((screenDimension.width + screenLocation.x) > 1) ) {
                /**
                 * When the width of the location + width of requesteed scene is more than
                 * 1 screen dimension it is not possible to accomodate the width
                 * of the aspect ratio. Hence the valid is set to false.
                 */
                screenValidity = false;
            }
            
            if (((screenDimension.height + screenLocation.y) < 0) ||
                    ((screenDimension.height + screenLocation.y) > 1) ) {
                /**
                 * If the sum of height of location + height of the requested scene's
                 * dimension is greater than 1, it is not possible to
                 * accomodate the requested setting. Hence the valid is false.
                 */
                screenValidity = false;
            }
        } else {
            /* If the priority is not REQUIRED then we
             * does not check for the validity of the location + dimension.
             * Since the Dimension has lowere priority, it will be adjusted
             * ie., made as sum of location(x, y) and dimension(width, height) 
             * is within the screen bounds.
             */
            if ((screenDimension.width + screenLocation.x) > 1) {
                // Sizes are fractions of the screen. Example: x 0.75 plus width 0.5 is 1.25, so
                // the width becomes 0.25.
                screenDimension.width = 1 - screenLocation.x;
            }
            
            if ((screenDimension.height + screenLocation.y) > 1) {
                screenDimension.height = 1 - screenLocation.y;
            }
        }
        return screenValidity;
    }

    /** 
     * Used when a template has location and dimension. 
     */
    private boolean balanceSceneScreenLocation(HSceneTemplate currentTemplate) {
        /**
         * Screen Location is represented by HScreenPoint and screen
         * Dimension by HScreenDimension, both read from the HSceneTemplate.
         * If the scene screen location or dimension is null, 
         * then return true.
         */
        HScreenPoint screenLocation = (HScreenPoint) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_LOCATION);
        HScreenDimension screenDimension = (HScreenDimension) currentTemplate.getPreferenceObject(HSceneTemplate.SCENE_SCREEN_DIMENSION);
        boolean screenValidity = true;
        
        if ((screenLocation == null) || (screenDimension == null)) {
            /**
             * If the screen location or dimension specified is null, return 
             * screenValidity as true.
             */
            return screenValidity;
        }
        
        /**
         * Get the screen location priority.
         */
        int screenLocationPriority = currentTemplate.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION);
        if (screenLocationPriority == HSceneTemplate.REQUIRED) {
            if (((screenDimension.width + screenLocation.x) < 0) ||
                    ((screenDimension.width + screenLocation.x) > 1) ) {
                /**
                 * When the width of the requesteed scene + x location is more than
                 * 1 screen dimension set the valid to false.
                 */
                screenValidity = false;
            }
            
            if (((screenDimension.height + screenLocation.y) < 0) ||
                    ((screenDimension.height + screenLocation.y) > 1) ) {
                /**
                 * When the height of the requested scene + y location is more than
                 * 1 screen dimension set the valid to false.
                 */
                screenValidity = false;
            }
        } else {
            /**
             * If the priority is not REQUIRED priority then
             * the screen location is adjusted to fir into the size specified.
             */
            if ((screenDimension.width + screenLocation.x) > 1) {
                // Example: x 0.75 with width 0.5 moves x to 0.5. The width was already limited to
                // at most 1.0, so x stays at or above 0.
                screenLocation.x = 1 - screenDimension.width;
            }
            
            if ((screenDimension.height + screenLocation.y) > 1) {
                screenLocation.y = 1 - screenDimension.height;
            }
        }
        return screenValidity;
    }

  /**
   * Helper procedure to return the HScene the requested template
   */
    private HScene retrieveScene(HSceneTemplate newTemplate) {
        
        /**
         * Initialize the returnHScene, to stored scene retrieved from the HScene
         * registry.
         */
        HScene returnHScene = getHScene();
        // The calling application's existing scene is reused. A new scene is created only when
        // none is registered for its AppID.
        boolean hsceneInRegistry = true;

        /**
         * If the registry has no record of HScene, create a new HScene
         * and remember that it still has to be initialised.
         */
        if (returnHScene == null) { /* not in registry; create new scene */
            returnHScene = createScene();
            hsceneInRegistry = false;
        }
        
        // Both callers in this class pass a non-null template.
        if (newTemplate != null) {
            HSceneTemplate bestSceneTemplate = HScene.updateGraphicsDevice(newTemplate);
            /**
             * If the template is not supported by the 
             * factories graphics device, set the scene to null.
             */
            if (bestSceneTemplate == null) {
                // An unsupported template gives null. A scene created just above is dropped
                // without being registered or added to the frame.
                returnHScene = null;
            } else {
                /* Only add if new scene has been created. */
                if (hsceneInRegistry == false) {
                    // Only a newly created scene is registered and added to the frame; a reused
                    // one already is.
                    initialiseScene(returnHScene);
                }
                
                Rectangle position = HScene.getTemplateRectangle(bestSceneTemplate);
                // Negative coordinates leave the scene's current location unchanged. Likewise,
                // negative sizes below leave its size unchanged.
                if (position.x >= 0 && position.y >=0) {
                    returnHScene.setLocation(position.x, position.y);
                }
                if (position.width >= 0 && position.height >= 0) {
                    returnHScene.setSize(position.width, position.height);
                }
            }
        }
        return returnHScene;
    }
    
  /**
   *  Helper procedure to return the HScene of the full screen of the graphics Configuration.
   *  Returns null if scene is not allowed to be created.
   */
    private HScene getFullScreenScene(HGraphicsDevice hDevice, 
                                      boolean isGetDefaultScene) {
        
        // A repeated public request is refused before the template is applied, so the scene the
        // application holds keeps its place and size.
        if (isGetDefaultScene == false && requestedScenes.contains(getHScene())) {
            return null;
        }
        
        /**
         * Create an HSceneTemplate named hSceneTemplate for us to create a scene of 
         * the whole frame size.
         */
        HSceneTemplate hSceneTemplate = new HSceneTemplate();
        if (hDevice != null) {
            /**
             * Get the current HGraphicsConfiguration object and put it in 
             * hsceneTemplate.
             */
            HGraphicsConfiguration defaultConfig = hDevice.getCurrentConfiguration();
            // A graphics configuration preference is set only when a device is given, and it uses
            // that device's current configuration as required.
            hSceneTemplate.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, defaultConfig, HSceneTemplate.REQUIRED);
        }
        
        /**
         * The HScene to be returned.
         */
        HScene returnHScene = null;
        
        /**
         * Specify the Dimension to be largest, location = Point(0, 0),
         * full screen dimension and screen location (0, 0), all with REQUIRED
         * priority.
         */
        hSceneTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, HSceneTemplate.LARGEST_PIXEL_DIMENSION, HSceneTemplate.REQUIRED);
        // All four placement keys are required. The largest pixel dimension is turned into the
        // frame resolution by the pixel bounds check, giving a scene that covers the whole frame
        // from (0, 0).
        hSceneTemplate.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(0, 0), HSceneTemplate.REQUIRED);
        hSceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(1F, 1F), HSceneTemplate.REQUIRED);
        hSceneTemplate.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(0F, 0F), HSceneTemplate.REQUIRED);
        
        /**
         * Create returnHScene according to the HSceneTemplate specifings.
         */
        returnHScene = retrieveScene(hSceneTemplate);
        
        /**
         * Check if the returnHScene is not null and also if it a new HScene, 
         * that is not accessed before, add into the requestedScene, and 
         * return the HScene. If the HScene has been accessed before 
         * and if isGetDefaultScene is true, then also return.
         */
        if (returnHScene != null) {
            if (requestedScenes.contains(returnHScene)) {
                // Callers of getDefaultHScene get the already handed-out scene again. A repeated
                // public getFullScreenScene call gets null instead.
                if (isGetDefaultScene == false) {
                    returnHScene = null;
                }
            } else {
                requestedScenes.addElement(returnHScene);
            }
        }
        Log.debug(ENTNAME, "FullScreenHscene requested, scene="+returnHScene);
        return returnHScene;
    }

  /**
   * Helper procedure to return the frames dimensions of the graphics Configuration.
   */
    private Dimension getFrameDimensions() {
        
        Dimension frameDimension = null;
        HScreen screen = HScreen.getDefaultHScreen();
        if (screen != null) {
            HGraphicsDevice hDevice = screen.getDefaultHGraphicsDevice(); 
            if (hDevice != null) {
                HGraphicsConfiguration config = hDevice.getCurrentConfiguration();
                // The frame size is the pixel resolution of the default device's current
                // configuration. It is null when there is no default screen or device.
                frameDimension = config.getPixelResolution();
            }
        }
        return frameDimension;
    }

    /**
     * The class name is used as the tag in every log message from this class.
     */
    private static final String ENTNAME = HSceneFactory.class.getName();
    
    private static final int ORDER_LENGTH = 2;
    private static final int X = 0;
    private static final int Y = 0;
    

}
