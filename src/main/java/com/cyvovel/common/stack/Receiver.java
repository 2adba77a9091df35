package com.cyvovel.common.stack;

/**
 * Callback interface receiving events from the protocol stack.
 */
public interface Receiver
{
    /**
     * Method called to receive event asynchonically from
     * the protocol stack. Objects received by the stack
     * are called events.
     * <p>
     * In the even the received event is <b>NOT</b> of 
     * interest to this receiver, the implementing object
     * may ignore the event silently.
     *
     * @param event Event object representing the internal typed
     *              event that the protocol stack detected.
     */
    public void eventHandler( final Event event );    
}
