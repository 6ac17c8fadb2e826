package com.philips.bluray.ti;

import com.philips.bluray.ti.navigation.ServiceDetailsImpl;
import com.philips.bluray.ti.transport.TransportImpl;

import java.util.ArrayList;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.RatingDimension;
import javax.tv.service.SIException;
import javax.tv.service.SIManager;
import javax.tv.service.SIRequest;
import javax.tv.service.SIRequestFailureType;
import javax.tv.service.SIRequestor;
import javax.tv.service.SIRetrievable;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.transport.Transport;

import org.bluray.net.BDLocator;
import org.bluray.ti.TitleComponent;

/**
 * this class is used to retrieve the service items
 * when a Locator is given to one of it's getXXX() methods.
 */
public class SIManagerImpl extends SIManager {
  private String               preferredLanguage    = null;

/**
 * This field is static, so it is shared by every SIManagerImpl and created on first request in
 * getRatingDimension.
 */
private static RatingDimension bdRomParentalLock;

/**
 * getRatingDimension matches names against index 0 of this array.
 */
private static String[] supportedDimensions = {
      "BD_ROM_PARENTAL_LOCK"
    };
    
    private static Transport[] supportedTransports = {
      new TransportImpl()
    };

  /**
   * Guards the lazy creation of the parental lock dimension; static like the field it guards.
   */
  private static final Object  monitor       = new Object();

  

  /**
   * @return   The preferredLanguage value
   */
  public String getPreferredLanguage() {
    return preferredLanguage;
  }


  /**
   * @return   The supportedDimensions value
   */
  public String[] getSupportedDimensions() {
    // The shared array itself is returned, so a caller writing to it changes the name that
    // getRatingDimension accepts.
    return supportedDimensions;
  }


  /**
   * Returns the rating dimension with the given name; only the BD-ROM
   * parental lock dimension is supported.
   * @param  name                  the name of the rating dimension
   * @return                       The ratingDimension value
   * @exception  SIException       if the dimension is unknown
   */
  public RatingDimension getRatingDimension(String name) throws SIException {
    if (name == null)
      throw new NullPointerException("Name cannot be null");
    // Only an exact, case-sensitive match is accepted; any other name, including an empty one,
    // raises SIException.
    if (supportedDimensions[0].equals(name))
      synchronized (monitor) {
        // The check is made under the shared lock so that concurrent first calls from any
        // instance build only one instance.
        if (bdRomParentalLock == null)
          bdRomParentalLock = new RatingDimensionImpl("BD_ROM_PARENTAL_LOCK", (short) 256);
      }
    else
      throw new SIException("Unknown rating dimension");
    return bdRomParentalLock;
  }


  /**
   * This method is not supported.
   */
  public SIRequest retrieveProgramEvent(Locator locator, SIRequestor requestor)
      throws InvalidLocatorException, SecurityException {
    if (locator == null)
      throw new NullPointerException("Locator cannot be null");
    throw new InvalidLocatorException(locator, "retrieveProgramEvent is not supported");
  }


 
  /**
   * {@inheritDoc}
   */
  public SIRequest retrieveSIElement(final Locator locator, final SIRequestor requestor)
      throws InvalidLocatorException, SecurityException {
    if (locator == null || requestor == null)
      throw new NullPointerException("null argument");

    final List result = new ArrayList();
    SIUtil siUtil = SIUtil.getInstance();
    // Check if the Locator is a BD Locator
    siUtil.checkIfLocatorIsBDLocator(locator);
    // This cast relies on the check above having returned normally.
    BDLocator bdLocator = (BDLocator) locator;
    int titleNumber = bdLocator.getTitleNumber();
    int playListId = bdLocator.getPlayListId();
    int playItemId = bdLocator.getPlayItemId();
    // A negative number means the locator lacks that part, so at least one of the three must be
    // present.
    if (titleNumber < 0 && playListId < 0 && playItemId < 0)
      throw new InvalidLocatorException(locator, "Locator does contain a title, playlist or playitem.");

    TitleImpl title = null;
    ServiceDetailsImpl serviceDetails = null;
    // The title is looked up only when the locator names one; a title that cannot be found adds
    // nothing.
    if (titleNumber >= 0) {
      title = siUtil.getTitle(titleNumber);
      if (title != null) {
        serviceDetails = new ServiceDetailsImpl(title);
        result.add(serviceDetails);
      }
    }
    // When a title was found, the playlist is looked up within it; otherwise it is looked up by id
    // alone.
    if (playListId >= 0) {
      PlayListImpl playList = null;
      if (title != null)
        playList = siUtil.getPlayList(title, playListId);
      else if (title == null)
        playList = siUtil.getPlayList(playListId);
      // The playlist is reported only when no play item is named, so a locator with a play item
      // yields the play item instead.
      if (playList != null && playItemId < 0)
        result.add(playList);
      
      PlayItemImpl playItem = null;
      if (playItemId >= 0) {
        playItem = siUtil.getPlayItem(playList, playItemId);
        if (playItem != null)
          result.add(playItem);
      }
      if (playItem == null) { // Because it was not found...
        // This is the case if there's no playItemId but a markId.
        int markId = bdLocator.getMarkId();
        if (markId >= 0) {
          PlayListMarkImpl playListMark = siUtil.getPlayListMark(playList, markId);
          // The mark supplies the play item id when the locator names none; an unknown mark none.
          playItemId = playListMark == null ? -1 : playListMark.getPlayItemId();
          if (playItemId >= 0) {
            playItem = siUtil.getPlayItem(playList, playItemId);
            if (playItem != null)
              result.add(playItem);
          }
        }
      }
      // Split up the component tags of the locator and add each
      // component found in the play item to the result set.
      String[] componentTags = bdLocator.getComponentTags();
      // The locator is split so that each part carries its own tags, and only the first tag of
      // each part is looked up.
      if (componentTags != null && componentTags.length > 0) {
        BDLocator[] bdLocators = siUtil.splitUpBDLocator(bdLocator);
        for (int f = 0; f < bdLocators.length; f++) {
          TitleComponent titleComponent = siUtil.getTitleComponent(playItem, bdLocators[f].getComponentTags()[0]);
          if (titleComponent != null)
            result.add(titleComponent);
        }
      }
    }
    // Results are delivered on a separate thread. An empty result list is reported as
    // DATA_UNAVAILABLE.
    new Thread("J-SI_NOT_ELEM") {
        public void run() {
          if (result.size() == 0)
            requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
          else
            requestor.notifySuccess(
              (SIRetrievable[]) result.toArray(new SIRetrievable[result.size()])
            );
        }
    }.start();
    // Null is returned when no title was named or found, even when a playlist or play item is
    // still delivered to the requestor.
    return serviceDetails;
  }


  /**
   * {@inheritDoc}
   */
  public SIRequest retrieveServiceDetails(final Locator locator, final SIRequestor requestor)
      throws InvalidLocatorException, SecurityException {
    if (locator == null || requestor == null)
      throw new NullPointerException("null argument");

    // Check if the Locator is a BD Locator
    SIUtil siUtil = SIUtil.getInstance(); 
    siUtil.checkIfLocatorIsBDLocator(locator);

    // Only the title number is used; the playlist and play item parts of the locator are ignored.
    int titleNumber = ((BDLocator) locator).getTitleNumber();
    ServiceDetailsImpl serviceDetails = null;
    TitleImpl title = titleNumber >= 0 ? siUtil.getTitle(titleNumber) : null;
    if (title != null) {
      serviceDetails = new ServiceDetailsImpl(title);
      final SIRetrievable[] siRetrievables = new SIRetrievable[] { serviceDetails };
      new Thread() {
          public void run() {
            requestor.notifySuccess(siRetrievables);
          }
      }.start();
    } else {
      // A locator without a known title is reported as DATA_UNAVAILABLE, and null is returned.
      new Thread("SI_NOT_DET") {
          public void run() {
            requestor.notifyFailure(SIRequestFailureType.DATA_UNAVAILABLE);
          }
      }.start();
    }
    return serviceDetails;
  }

  
  /**
   * This method should be used for retrieving a title.
   */
  public Service getService(final Locator locator) throws InvalidLocatorException,
      SecurityException {
    if (locator == null)
      throw new NullPointerException("Locator cannot be null");
    // Check if the Locator is a BD Locator
    SIUtil siUtil = SIUtil.getInstance();
    siUtil.checkIfLocatorIsBDLocator(locator);
    int titleNumber = ((BDLocator) locator).getTitleNumber();
    if (titleNumber < 0)
      throw new InvalidLocatorException(locator, "No title specified in locator");
    return siUtil.getTitle(titleNumber);
  }


  /**
   * {@inheritDoc}
   */
  public ServiceList filterServices(ServiceFilter serviceFilter) {
    SIUtil siUtil = SIUtil.getInstance();
    // A new list of every title is built on each call and then filtered.
    TitleImpl[] titles = siUtil.getAllTitles();
    ServiceListImpl serviceList = new ServiceListImpl(titles);
    return serviceList.filterServices(serviceFilter);
  }


  /**
   * @return   The transports value
   */
  public Transport[] getTransports() {
    return supportedTransports;
  }


  /**
   * Only checks that the locator is a valid BD locator.
   * @param  locator                     the locator of interest
   * @param  state                       the interest state
   * @exception  InvalidLocatorException if the locator is not a valid BD locator
   * @exception  SecurityException       Description of the Exception
   */
  public void registerInterest(Locator locator, boolean state)
      throws InvalidLocatorException, SecurityException {
    if (locator == null)
      throw new NullPointerException("Locator cannot be null");
    try {
      // The locator is parsed again only to validate it. The result is discarded and the state
      // argument is not used.
      new BDLocator(locator.toExternalForm());
    } catch (org.davic.net.InvalidLocatorException e) {
      throw new InvalidLocatorException(locator);
    }
  }

  /**
   * @param language the preferred language
   */
  public void setPreferredLanguage(String language) {
    // The value is stored as given, including null.
    preferredLanguage = language;
  }


}
