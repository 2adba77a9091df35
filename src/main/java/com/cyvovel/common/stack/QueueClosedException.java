package com.cyvovel.common.stack;

/**
 * Signals that an event queue has been closed.
 */
public class QueueClosedException extends Exception
{
}
