package com.cyvovel.common.exceptions;

import javax.ejb.EJBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * System exceptions are used for technical failures such as DB errors etc
 * that are not possible to recover at business level (i.e. the application
 * logic).
 */
public class SystemException extends EJBException
{

    /**
     * Constructs a <code>SystemException</code> exception with the '
     * specified detail message.
     * @param msg   the detail message
     */
    public SystemException(String msg) {
        super(msg);
        init(this);
    }

    /**
     * Constructs a <code>SystemException</code> exception with the '
     * specified detail message and cause.
     * @param msg   the detail message
     * @param ex    the cause for this exception
     */
    public SystemException(String msg, Exception ex) {
        super(msg, ex);
        init(ex);
    }

    /**
     * Constructs a <code>SystemException</code> exception with the '
     * specified cause, without assigning a unique id.
     * @param ex    the cause for this exception
     */
    private SystemException(Exception ex) {
        super(ex);
    }

    /**
     * Builds "Unique ID=<id>;<message>;" and adds "{<cause>}" when a cause is set. The private
     * constructor assigns no id, so it prints "Unique ID=null".
     */
    public String getMessage() {
        StringBuffer s = new StringBuffer();

        s.append("Unique ID=").append(this.uniqueID).append(";");
        s.append(super.getMessage()).append(";");

        if (super.getCausedByException() != null) {
            s.append("{");
            s.append(super.getCausedByException());
            s.append("}");
        }

        return s.toString();
    }

    /**
     * Writes to the log at most once per instance. A second call does nothing.
     */
    public void log() {
        if (!this.isLogged) {
            Log log = LogFactory.getLog(this.getClass());
            log.error(getMessage(), this);
            isLogged = true;
       }
    }

    /**
     * Lets callers that logged the exception themselves stop log() from writing it again.
     */
    public void setIsLogged() {
       isLogged = true;
    }
    
    public String getUniqueId() {
        return uniqueID;
    }

    /**
     * Gives each instance built through the public constructors a fresh id. The argument is not
     * read.
     */
    private void init(Exception ex) {
        this.uniqueID = ExceptionIDGenerator.getExceptionID();
    }

    protected String uniqueID;
    protected boolean isLogged = false;
}
