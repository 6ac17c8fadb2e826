package com.philips.bluray.timer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.tv.util.TVTimer;
import javax.tv.util.TVTimerScheduleFailedException;
import javax.tv.util.TVTimerSpec;

/**
 * Each scheduled spec gets its own java.util.Timer thread. specsAndTasks maps a spec to a Vector
 * holding one TimerTaskImpl per scheduleTimerSpec call.
 */
public class TVTimerImpl extends TVTimer {
	
	final private static byte GRANULARITY=10;
	final private static byte MIN_REPEAT_INTERVAL=40;
	final private static byte LATENCY_CORRECTION=10;
	final private Map specsAndTasks=new HashMap();

	/**
	 * Absolute specs hold a wall-clock time in ms and relative ones a delay. For example, absolute
	 * 5000 with timeNow 4200 gives 800. A past absolute time gives a negative delay.
	 */
	private long getSpecDelay(TVTimerSpec spec,long timeNow){
		long relTime=0;
		if(spec.isAbsolute())
			relTime=spec.getTime()-timeNow;
		else
			relTime=spec.getTime();
		return relTime;
	}
	
	public TVTimerSpec scheduleTimerSpec(TVTimerSpec spec)throws TVTimerScheduleFailedException 
	{
	    TVTimerSpec specCopy=new TVTimerSpec();
		synchronized(spec){
			specCopy.setAbsolute(spec.isAbsolute());
			specCopy.setRegular(spec.isRegular());
			specCopy.setRepeat(spec.isRepeat());
			specCopy.setTime(spec.getTime());
			
			long timeNow=System.currentTimeMillis();
			if(specCopy.isAbsolute()&&(specCopy.getTime()<timeNow)){
				specCopy.setTime(timeNow);
			}
			
			final Timer timer=new Timer();
			final TimerTaskImpl timerTask=new TimerTaskImpl(timer,spec,this);
			long delay=getSpecDelay(spec,System.currentTimeMillis());
		    /*Add some correction for delays of at most LATENCY_CORRECTION ms */
			if (delay <= LATENCY_CORRECTION)
			   delay = 0;
			
			if(spec.isAbsolute())
				timer.schedule(timerTask, new Date(spec.getTime()));
			else //Set the relative timer to spec's time
			  	{
				    // This applies to every relative spec, repeating or not. A time below 40 ms
				    // cancels the unused Timer and throws before setTask, so nothing is recorded for it.
				    if (spec.getTime() < MIN_REPEAT_INTERVAL) {
					   timer.cancel();
					   throw new TVTimerScheduleFailedException("Interval of specified timer is less than minimum.");
				    }
			    
				    // Non-regular repeats are scheduled once here. TimerTaskImpl.run queues the
				    // next run spec.getTime() ms after each notification, so gaps can grow, unlike
				    // scheduleAtFixedRate.
				    if(spec.isRepeat())
					   if(spec.isRegular())
					      timer.scheduleAtFixedRate(timerTask , delay, spec.getTime());
				       else
					      timer.schedule(timerTask, delay);
				    else  
				       timer.schedule(timerTask, new Date(System.currentTimeMillis() + delay));
				}
					
			// Tasks are kept under the spec passed in and under the returned copy.
			setTask(spec,timerTask);
			setTask(specCopy,timerTask);
		}
		return (specCopy);
	}	
	
	public long getGranularity(){
		return (GRANULARITY);
	}

	public long getMinRepeatInterval() {
		return (MIN_REPEAT_INTERVAL);
	}
	/*Deschedules a spec; a spec that is not scheduled is ignored */
	public void deschedule(TVTimerSpec spec) {
		synchronized(specsAndTasks){
			Vector v=(Vector)specsAndTasks.get(spec);
			if(null==v)
				return;
			Timer timer=null;
	
			for(int i=0,len=v.size();i<len;i++){
				timer=((TimerTaskImpl)v.elementAt(i)).timer;
				((TimerTaskImpl)v.elementAt(i)).cancel();
				timer.cancel();
			}
			
			specsAndTasks.remove(spec);
		}
	}
	/**
	 * Appends to this spec's existing Vector or starts a new one. On the first branch, put stores
	 * the same Vector again.
	 */
	private void setTask(TVTimerSpec spec,TimerTaskImpl task) {
		Vector v=new Vector();
	
		synchronized(specsAndTasks){
			if(specsAndTasks.containsKey(spec)){
				v=(Vector)specsAndTasks.get(spec);
				v.addElement(task);
				specsAndTasks.put(spec,v);
			}else{
				v.addElement(task);		
				specsAndTasks.put(spec,v);
			}
		}
	}
	
	class TimerTaskImpl extends TimerTask {
		private Timer timer;
		private TVTimerSpec spec=null;
		private TVTimer tvTimer=null;
		
		TimerTaskImpl(Timer ttimer,TVTimerSpec tvspec,TVTimer tvTimer){
			this.timer=ttimer;
			this.spec=tvspec;
			this.tvTimer=tvTimer;
		}
		/**
		 * Listeners are notified first. A non-repeating spec then cancels its own Timer, which
		 * ends that timer's thread.
		 */
		public synchronized void run(){
			spec.notifyListeners(tvTimer);
			if(!spec.isRepeat()){//Cancel the timer only if it's repeat is set to false
				timer.cancel();
			}else{
				if(!(spec.isAbsolute()||spec.isRegular())){
					TimerTaskImpl timerTask=new TimerTaskImpl(timer,spec,tvTimer);
					long delay=spec.getTime();
					timer.schedule(timerTask, delay);	

				}
			}
		}
	}

}
