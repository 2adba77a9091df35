package com.cyvovel.common.stack;

/**
 * Interface which outlines the methods a queue implmentation
 * must support.
 */
public interface Queue
{
    /**
      Adds an object to the end of this queue. Throws exception if
      add is not successful.<br>
      @param evt The object to be added to the queue.
      @throws QueueClosedException Signals that the queue is closed.
    */
    public void add( final Event evt )
    throws QueueClosedException;
   
    /**
       Removes the head of the queue. Blocks until object is available or
       the queue is closed. Will not return until an object is on queue or
       queue is closed.<br>
       @return An object from queue, or null if queue has been closed.
       @throws QueueClosedException Signals that the queue has been closed or
       there was an abnormal exit.
    */
    public Object remove()
    throws QueueClosedException;
   
    /**
       Closes the Queue.<br>
       @param flush Signals whether queue should be flushed prior to close. If true,
       all objects in the queue will be processed before close() is completed.
       Otherwise, no more attempts are made to process this queue.
    */
    public void close( boolean flush );
    
    /**
       Signals whether queue is closed.<br>
       @return Returns true if queue is closed.
    */
    public boolean closed();
   
    /**
      Returns the number of elements in the queue.<br>
      @return Number of elements in the queue.
    */
    public int size();
}
