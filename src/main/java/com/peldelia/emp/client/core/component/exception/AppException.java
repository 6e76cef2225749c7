/*
 * Turns a checked exception or a message into an unchecked AppException and throws it at once; the
 * private constructors mean callers only ever use raise.
 */
package com.peldelia.emp.client.core.component.exception;

public class AppException extends RuntimeException {

    private static final long serialVersionUID = 3856725959618765562L;
    
    private AppException(Exception e) {
        super(e);
    }
    
    private AppException(String msg) {
        super(msg);
    }
    
    public static void raise(Exception e) {
        throw new AppException(e);
    }
    
    public static void raise(String msg) {
        throw new AppException(msg);
    }

}
