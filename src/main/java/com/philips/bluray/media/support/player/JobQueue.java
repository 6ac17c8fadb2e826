package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs jobs in FIFO order, one at a time, on a worker thread that starts lazily and exits once the
 * queue is empty. The next addJob starts a new worker.
 */
public class JobQueue {
    private static final String ENTNAME = JobQueue.class.getName();

    // List<Job>
    private final List jobs;

    // used for the thread responsible for dispatching Jobs
    private Thread thread = null;

    // used to stop jobQueue
    private boolean destroyed = false;

    private final Object LOCK = new Object();

    // for cancellation
    private final Object CANCELLOCK = new Object();
    private boolean waitingForCompletion = false;



    public JobQueue()
    {
        jobs = new ArrayList();
    }

    public void addJob(Job theJob)
    {
        // A null job is silently ignored.
        if (theJob == null)
            return;

        Log.debug(ENTNAME,"adding job " + theJob);
        synchronized(LOCK) {
            // Once destroyed, the queue rejects jobs with IllegalStateException.
            if (destroyed) {
                throw new IllegalStateException("Can't add job on a destroyed queue");
            }

            jobs.add(theJob);

            // The worker clears thread under LOCK when it finds the queue empty, so a job added
            // after that point starts a new worker instead of being stranded.
            if (thread == null) {
                thread = new JobQueueThread("JobQueueThread");
                thread.start();
            }
        }
    }

    public void cancelJobsAndWait()
    {
        Log.debug(ENTNAME,"cancel jobs and wait");
        stopJobs(true,false);
    }

    public void destroy()
    {
        Log.debug(ENTNAME,"destroy");
        stopJobs(true,true);
    }

    final class JobQueueThread extends Thread {
        private JobQueueThread(String threadName)
        {
            super(threadName);
        }

        public void run()
        {
            try {
                mainLoop();
            } finally {
                Log.debug(ENTNAME,"jobthread stopping, killed or no more jobs");

                // We must sychronize the access of the thread object, otherwise we
                // might hit a timing condition where the thread is not null,
                // but also not alive anymore.
                // (If a job is added right after this thread has set thread to
                // null, but before the thread object is released, a new thread
                // will be created to replace us.)
                synchronized (LOCK) {
                    // Also covers the worker ending through an exception thrown by a job. A worker
                    // that addJob started after this one left mainLoop keeps its reference.
                    if (thread == this)
                        thread = null;

                    // notify to wake up anyone waiting in stopJobs()
                    synchronized(CANCELLOCK) {
                        // check if anyone is actually waiting for completion; while a newer worker
                        // runs, its own exit does the notify
                        if (waitingForCompletion && thread == null) {
                            waitingForCompletion = false;
                            // stopJobs waits on CANCELLOCK only after releasing LOCK, so taking
                            // both here cannot deadlock.
                            CANCELLOCK.notify();
                        }
                    }
                }

            }
        }

        private void mainLoop()
        {
            while (true) {
                Job job = null;
                synchronized(LOCK) {
                    if (destroyed || jobs.isEmpty()) {
                        thread = null;

                        return;
                    }

                    job = (Job)jobs.remove(0);
                }

                Log.debug(ENTNAME,"jobthread: executing " + job);
                // Runs outside LOCK, so addJob and stopJobs do not block on a running job. An
                // exception ends the worker, and the remaining jobs wait for the next addJob.
                job.run();
                Log.debug(ENTNAME,"jobthread: done executing " + job);
            }
        }
    }

    /**
     * cancel waits for the running job to finish; destroy marks the queue destroyed. Must not be
     * called from inside a job, since the wait would last until that same job returns.
     */
    private void stopJobs(boolean cancel,boolean destroy)
    {
        Log.debug(ENTNAME,"stopJobs " + cancel + " " + destroy);

        synchronized(LOCK) {
            // nothing to do
            if (destroyed)
                return;

            // wait for the running job to finish if so desired
            if (cancel && thread != null) {
                // we set this before we hit CANCELLOCK, so a waiting thread
                // will notify and reset it
                synchronized(CANCELLOCK) {
                    // Set only while a worker exists. If that worker exits first, its finally
                    // block resets the flag.
                    waitingForCompletion = true;
                }
            }

            // remove all awaiting jobs
            if (!jobs.isEmpty())
                jobs.clear();

            // the worker thread stops once the current Job has completed
            if (destroy) {
                destroyed = true;
            }
        }

        synchronized(CANCELLOCK) {
            // if callback thread is currently executing a job, wait until it's done
            // the waitingForCompletion flag will be set to false and notify will get called in case there
            // is actually a job running that is waiting for completion
            boolean interrupted = false;
            while (waitingForCompletion) {
                Log.debug(ENTNAME,"waiting for completion");

                try {
                    CANCELLOCK.wait();
                } catch (InterruptedException e) {
                    // the running job is still waited for; the caller gets its interrupt back
                    interrupted = true;
                }
            }
            if (interrupted)
                Thread.currentThread().interrupt();

            Log.debug(ENTNAME,"waiting for completion done");
        }
    }
}
