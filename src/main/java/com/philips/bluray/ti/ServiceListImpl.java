package com.philips.bluray.ti;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.navigation.SortNotAvailableException;

import org.bluray.net.BDLocator;

/**
 * This class is an implementation of the interface ServiceList.
 */
class ServiceListImpl implements ServiceList {

  /**
   * getClass gives the runtime class name, which is used as the log tag.
   */
  private final String ENTNAME = this.getClass().getName();

  /**
   * This is the list where to find/get/retrieve the title services from.
   */
  private List list = null;

  /**
   * This is the comparator used to sort a list by name
   */
  public static final Comparator SERVICE_NAME_COMPARATOR = new Comparator() {
      public int compare(Object one, Object two) {
        // Names are compared with String.compareTo, so the order is case-sensitive. A service with
        // a null name makes the sort throw NullPointerException.
        return ((Service) one).getName().compareTo(((Service) two).getName());
      }
  };

  /**
   * Creates a service list backed by the given list.
   * @param list java.util.List 
   * The title list to be used for the service list
   */
  ServiceListImpl(List list) {
    // The list is kept, not copied, so later changes to it show through this service list.
    this.list = list;
  }


  /**
   * Creates a service list from the given array.
   * Service array should not be null.
   * @param services 
   * The services array to be used for the service list.
   */
  ServiceListImpl(Service[] services) {
    // Arrays.asList gives a fixed-size list backed by the array, and a null array throws
    // NullPointerException.
    this(Arrays.asList(services));
  }


  /**
   * Returns true if the specified service, is contained in this list, false otherwise.
   * 
   * @param service 
   *   The service to check for.
   * @return true if the specified service is contained in this list
   */
  public boolean contains(Service service) {
    // Null is rejected here, although indexOf accepts it and returns -1.
    if (service == null)
      throw new NullPointerException("Service cannot be null");
      
    return list.contains(service);
  }


  /**
   * Returns the index of the specified Service, or -1 if this list does not contain the 
   * specified Service.
   * 
   * @param service 
   *   Specified Service.
   * @return Index of the specified service or -1.
   */
  public int indexOf(Service service) {
    return list.indexOf(service);
  }


  /**
   * Returns the number of Service instances in the ServiceList.
   * 
   * @return 
   *   The number of Service instances in the ServiceList.
   */
  public int size() {
    return list.size();
  }


  /**
   * Compares the specified object with this list for equality. 
   * 
   * @param object 
   *   The object that is to be compared for equality with.
   * @return 
   *   True if the objects are equal, false otherwise.
   */
  public boolean equals(Object object) {
    if (object != null && list != null && object instanceof ServiceListImpl) {
      ServiceListImpl serviceList = (ServiceListImpl) object;
      // Equality depends on the elements and their order. hashCode uses the same list, so equal
      // service lists hash alike.
      return list.equals(serviceList.list);
    }
    return false;
  }


  public int hashCode() {
    return list.hashCode();
  }


  /**
   * Returns the service in this list with the same title number as the specified Locator.
   * 
   * @param locator 
   *   The specified Locator.
   * @return 
   *   The service associated with the specified Locator, or null if none is found.
   */
  public javax.tv.service.Service findService(Locator locator) throws InvalidLocatorException {
    // The result of getService is not used; the call only serves as a check that throws on an
    // unusable locator. A SecurityException is turned into InvalidLocatorException.
    SIManager siManager = SIManager.createInstance();
    if (null != siManager) {
      try {
        siManager.getService(locator);
      } catch (SecurityException e) {
        throw new InvalidLocatorException(locator, e.getMessage());
      }
    }
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Service service = (Service) iter.next();
      // Services are matched by title number only, and both locators are cast to BDLocator.
      if (service != null && ((BDLocator) locator).getTitleNumber() == ((BDLocator) service.getLocator()).getTitleNumber()) {
        return service;
      }
    }
    Log.debug(ENTNAME, "findService(): service could not be found, service="+locator);
    return null;
  }


  /**
   * Returns the Service at the specified position in the list.
   * 
   * @param index 
   *   Position of the Service in the list.
   * @return The service at specified position.
   */
  public Service getService(int index) {
    // An index out of range throws IndexOutOfBoundsException from the backing list.
    return (Service) list.get(index);
  }


  /**
   * Gets a ServiceIterator for the elements in the list in their current order.
   * @return The service iterator of this list.
   */
  public ServiceIterator createServiceIterator() {
    return new ServiceIteratorImpl(this);
  }


  /**
   * Filters the current ServiceList using the given service filter.
   * @return 
   *   Returns a ServiceList with the services accepted by the filter. If the service filter is null, the ServiceList returned 
   *   is this list itself.
   * @param serviceFilter 
   *   A service filter used for filtering services from this ServiceList.
   */
  public ServiceList filterServices(ServiceFilter serviceFilter) {
    // A null filter returns this list itself, not a copy.
    if (serviceFilter == null)
      return this;
    // Not yet knowing how to process the activeService, we take it that way :-)
    List filteredList = new ArrayList();
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      Service service = (Service) iter.next();
      if (serviceFilter.accept(service)) {
        filteredList.add(service);
      }
    }
    // The services that pass the filter keep their original order.
    return new ServiceListImpl(filteredList);
  }


  /**
   * Get a sorted list of the current ServiceList ordered by name. 
   * Each of the elements of the returned list are identical (other than order) to the corresponding element in 
   * the current list. This method must not throw SortNotAvailableException.
   */
  public ServiceList sortByName() {
    // The sort works on a copy, so this list's order is unchanged. Arrays.sort with a comparator
    // is stable, so services with the same name keep their current relative order.
    Service[] serviceArray = (Service[]) list.toArray(new Service[list.size()]);
    Arrays.sort(serviceArray, SERVICE_NAME_COMPARATOR);
    return new ServiceListImpl(serviceArray);
  }


  /**
   * Get a sorted ServiceList ordered by number. Each of the elements of the returned list are identical (other than order) to 
   * the corresponding element in the current list. If there is no concept of number for the services in this list, then this method must 
   * throw SortNotAvailableException.
   */
  public ServiceList sortByNumber() throws SortNotAvailableException {
    // There isn't yet a concept of number for the services in the service list
    throw new SortNotAvailableException();
  }

}
