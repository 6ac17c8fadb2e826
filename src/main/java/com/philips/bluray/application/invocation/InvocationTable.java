package com.philips.bluray.application.invocation;

import com.philips.bluray.logger.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Records calls in progress, keyed by a sequential invocation ID. Every read or write of the table
 * goes through the static lock, never through the instance.
 */
public class InvocationTable
{

    public static final int TYPE_PROXY_LOAD = 1;
    
    public static final int TYPE_PROXY_INIT = 2;
    
    public static final int TYPE_PROXY_PAUSE = 3;
    
    public static final int TYPE_PROXY_START = 4;
    
    public static final int TYPE_PROXY_DESTROY = 5;
    
    private Map invocationMap;
    private static int invocationID;
    private final static Object lock = new Object();
    
    private final static String ENTNAME = InvocationTable.class.getName();
    
    private static InvocationTable instance = null;

    /** Default constructor */ 
    private InvocationTable()
    {
        invocationMap = new HashMap();
    }
    
    /** Get the instance of the InvocationTable
     * @return The instance of the InvocationTable
     */ 
    public static synchronized InvocationTable getInstance()
    {
        if(instance == null)
        {
            instance = new InvocationTable();
        }
        return instance;
    }
    
    private class InvocationTableElement
    {
       private long startTime;
       private int callType;
       private Thread thread;
       private int maxAllowedDuration;
       private long totalTime;
       private boolean obsolete;
       
       private InvocationTableElement(long startTime, int callType, int callOrderID)
       {
           this.startTime = startTime;
           this.callType = callType;
           this.thread = Thread.currentThread();
           // The callOrderID argument is stored as maxAllowedDuration, and dump prints it under
           // that column.
           this.maxAllowedDuration = callOrderID;
           this.totalTime = 0;
           this.obsolete = false;
       }
    }
    
    /**
     * This method is used to genereta an Invocation ID.
     * @param callType type of call 
     * @param callOrderID callOrderID
     * @return generated invocation ID 
     */
    public static int registerCall(int callType, int callOrderID)
    {
        long startTime;
        
        synchronized(lock)
        {
            startTime = System.currentTimeMillis();
            
            InvocationTableElement elem = getInstance().new InvocationTableElement(startTime, callType, callOrderID);
            
            // IDs start at 0 and go up by one per call. The value returned is the key just stored.
            // For example, the first call stores key 0, the counter becomes 1, and 0 is returned.
            // Past Integer.MAX_VALUE the counter wraps to negative values.
            Integer callID = new Integer(invocationID);
            getInstance().invocationMap.put(callID, elem);
            invocationID++;
            
            return invocationID-1;
        }
    }
    
    /**
     * This method is used to deregister for an invocation, it marks that the appropriate
     * table element is obsolete; the total time of this call is recorded.
     * @param invocationId used invocation ID
     */
    public static void deregisterCall(int invocationId)
    {

        synchronized(lock)
        {
            Integer callID = new Integer(invocationId);
            
            // The ID must be one returned by registerCall that has not been cleaned up yet.
            // Otherwise elem is null and the next line throws a NullPointerException.
            InvocationTableElement elem = (InvocationTableElement)getInstance().invocationMap.get(callID);
            long finishTime;
     
            finishTime = System.currentTimeMillis();
            elem.totalTime = finishTime - elem.startTime;
            
            elem.obsolete = true;
        }
    }

    /**
     * This method prints the invocation table elements
     */
    public static void dump(boolean removeObsolete)
    {
        String header;
        
        synchronized(lock)
        {
            // The keys are copied to an array under the lock. Integer keys sort numerically, so
            // rows are printed in registration order.
            Object callIDs[] = getInstance().invocationMap.keySet().toArray();
            
            //Sort the keys in ascending order
            Arrays.sort(callIDs);
            
            StringBuffer headerBuf = new StringBuffer();
            headerBuf.append("InvocationID");
            headerBuf.append(",");
            headerBuf.append("CallType");
            headerBuf.append(",");
            headerBuf.append("ThreadName");
            headerBuf.append(",");
            headerBuf.append("StartTime");
            headerBuf.append(",");
            headerBuf.append("MaxAllowedDuration");
            headerBuf.append(",");
            headerBuf.append("TotalTime");
            headerBuf.append(",");
            headerBuf.append("Obsolete");
            
            header = headerBuf.toString();
            
            // Each row below is logged as comma-separated values in the same column order as this
            // header.
            Log.debug(ENTNAME, header);
            
            for(int i = 0; i<callIDs.length; i++)
            {
                StringBuffer dumpStr = new StringBuffer();
                Integer callID = (Integer)callIDs[i];
                InvocationTableElement elem = (InvocationTableElement)getInstance().invocationMap.get(callID);
                
                boolean callElement = true;
                
                // When removeObsolete is true, obsolete rows are skipped. When it is false, every
                // row is printed.
                if(removeObsolete && elem.obsolete)
                {
                    callElement = false;
                }
                
                if(callElement)    
                {
                    dumpStr.append(callID.toString());
                    dumpStr.append(",");
                    dumpStr.append(elem.callType);
                    dumpStr.append(",");
                    dumpStr.append(elem.thread.getName());
                    dumpStr.append(",");
                    dumpStr.append(elem.startTime);
                    dumpStr.append(",");
                    dumpStr.append(elem.maxAllowedDuration);
                    dumpStr.append(",");
                    dumpStr.append(elem.totalTime);
                    dumpStr.append(",");
                    dumpStr.append(elem.obsolete);
                    
                    Log.debug(ENTNAME, dumpStr.toString());
                }
            }
        }
    }
    
    /**
     * This method deletes from the table all or only invcocations that are marked
     * as obsolete; it also leaves the remaining invocations in the table.
     * 
     * @param deleteAll flag which indicates whether all the invocation should be deleted
     */
    public static void cleanup(boolean deleteAll)
    {
        synchronized(lock)
        {
            // Iterating over an array copy of the keys lets the loops remove entries from the map
            // without a ConcurrentModificationException.
            Object callIDs[] = getInstance().invocationMap.keySet().toArray();
       
            if(deleteAll)
            {
                for(int i = 0; i<callIDs.length; i++)
                {  
                    Integer callID = (Integer)callIDs[i];
                    getInstance().invocationMap.remove(callID);
                }
            }
            else
            {
                for(int i = 0; i<callIDs.length; i++)
                {  
                    Integer callID = (Integer)callIDs[i];
                    InvocationTableElement elem = (InvocationTableElement)getInstance().invocationMap.get(callID);
                    if(elem.obsolete)
                    getInstance().invocationMap.remove(callID);
                }
            }
        }
    }

}
