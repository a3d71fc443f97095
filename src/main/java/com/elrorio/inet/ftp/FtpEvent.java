/*
 * Lets each event subclass call its own FtpListener method through accept, without the dispatcher
 * testing types.
 */
package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * An event fired by an {@link Ftp} object; it hands itself to the listener method that fits.
 */
public abstract class FtpEvent extends EventObject {
    public FtpEvent(Object source) {
        super(source);
    }

    public abstract void accept(FtpListener l);
}
