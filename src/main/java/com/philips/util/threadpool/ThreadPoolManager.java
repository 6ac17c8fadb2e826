/*
 * Keeps one shared registry of named thread pools: a pool is created on its first request and
 * handed back for every later request with that name.
 */
package com.philips.util.threadpool;

import java.util.HashMap;
import java.util.Map;

public class ThreadPoolManager
{
    
    private final static ThreadPoolManager instance = new ThreadPoolManager();
    
    public final static ThreadPoolManager getInstance() {
        return instance;
    }
    
    private ThreadPoolManager() {
    }

    final protected Map threadPools = new HashMap();
    
    /**
     * A repeat name returns the stored pool and ignores size and isDaemon, so asking for "io" with
     * 4 and then 8 threads yields the 4-thread pool.
     */
    public ThreadPool getThreadPool(String name, int size, boolean isDaemon) {
        ThreadPool pool;
        synchronized (threadPools) {
            pool = (ThreadPool) threadPools.get(name);
            if (pool == null) {
                pool = new ThreadPoolImpl(name, size, new WorkQueueImpl(name), isDaemon);
                threadPools.put(name, pool);
            }
        }
        return pool;
    } 
    
    /**
     * Removal matches by name, so it drops whatever pool is currently registered under that name.
     */
    public void removeThreadPool(ThreadPool pool) {
        synchronized (threadPools) {
            threadPools.remove(pool.getName());
        }
    }
    
    public int getSize() {
        return threadPools.size();
    }

}
