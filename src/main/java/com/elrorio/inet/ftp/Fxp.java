package com.elrorio.inet.ftp;

import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.DefaultNameFilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.NameFilterFactory;
import com.elrorio.util.StringUtil;

import java.util.StringTokenizer;

/**
 * This helper object is used for transferring files from one Ftp server to another.
 */
public class Fxp {
    private static final NameFilterFactory filterFactory;
    private java.util.Vector listeners;

    /**
     * Commands sent to the servers, decoded once when the class is loaded.
     */
    private static final String[] COMMANDS;

    static {
        COMMANDS = new String[] { decode(""), decode("") };
        filterFactory = new DefaultNameFilterFactory();
    }

    public Fxp() {
        listeners = new java.util.Vector();
    }

    /**
     * Listen for fxp events.
     *
     * @param l the listener for fxp events.
     */
    public void addFxpListener(FxpListener l) {
        java.util.Vector v = (java.util.Vector) listeners.clone();

        v.addElement(l);
        synchronized (this) {
            listeners = v;
        }
    }

    /**
     * Removes a listener from the listener list.  Ignored if the listener is not currently
     * registered.
     *
     * @param l  the listener to remove.
     */
    public void removeFxpListener(FxpListener l) {
        java.util.Vector v = listeners;

        if (v.contains(l)) {
            v = (java.util.Vector) listeners.clone();
            v.removeElement(l);
            synchronized (this) {
                listeners = v;
            }
        }
    }

    private void ensureConnected(Ftp source, Ftp target)
            throws FtpException {
        if (!source.isConnected()) source.connect();
        if (!target.isConnected()) target.connect();
    }

    /**
     * Transfer a directory and its subdirectories and files from a source ftp to a target ftp.
     *
     * @param source    the source ftp connection.
     * @param target    the target ftp connection.
     * @param dir       the directory to transfer.
     * @throws          FtpException if one is thrown during the connection or transfer.
     */
    public void transferDir(Ftp source, Ftp target, String dir)
            throws FtpException {
        ensureConnected(source, target);

        String sourceDir;
        String targetDir;

        FtpException ex = null;

        sourceDir = source.getDir();
        targetDir = target.getDir();

        source.setDir(dir);

        // the directory may already exist on the target
        try {
            target.makeDir(dir);
        } catch (Exception e) {
        }

        target.setDir(dir);

        try {
            FtpFile file;
            java.util.Enumeration files = source.getDirListing();

            while (files.hasMoreElements()) {
                file = (FtpFile) files.nextElement();

                if (file.isDirectory()) {
                    transferDir(source, target, file.getFilename());
                } else {
                    transfer(source, target, file.getFilename());
                }
            }
        } catch (FtpException e) {
            ex = e;
        } finally {
            source.setDir(sourceDir);
            target.setDir(targetDir);
        }

        if (ex != null) throw ex;
    }

    /**
     * Transfer a file in the current directory from a source ftp to a target ftp.
     *
     * @param source    the source ftp connection.
     * @param target    the target ftp connection.
     * @param filename  the file in the source ftp to transfer.
     * @throws          FtpException if one is thrown during the connection or transfer.
     */
    public void transfer(Ftp source, Ftp target, String filename)
            throws FtpException {
        ensureConnected(source, target);
        fireFxpStart(source, target, filename);

        String reply = source.issueCommand(COMMANDS[0]);

        StringTokenizer tokens = new StringTokenizer(reply);

        // the address is the fifth token of the reply
        for (int i = 0; i < 4; i++) tokens.nextToken();

        reply = tokens.nextToken();
        reply = reply.substring(1, reply.lastIndexOf(""));

        target.issueCommand(COMMANDS[1] + reply);
        FxpRetr retr = new FxpRetr(this, source, target, filename);
        retr.start();

        FxpStor stor = new FxpStor(this, source, target, filename);
        stor.start();

        while (stor.isAlive() || retr.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FtpException(e);
            }
        }

        if (retr.failure != null) throw retr.failure;
        if (stor.failure != null) throw stor.failure;
        fireFxpEnd(source, target, filename);
    }

    /**
     * Transfer multiple files in the current directory from the source ftp to
     * the target ftp.  These files must match the filter given through the
     * mask string.
     *
     * @param source       the source ftp connection.
     * @param target       the target ftp connection.
     * @param mask         a filter for files that should be transferred.
     * @throws             FtpException if the filter cannot be created or a transfer fails.
     */
    public void mtransfer(Ftp source, Ftp target, String mask)
            throws FtpException {
        NameFilter filter = createFilter(mask);

        FtpFile file;
        String filename;
        java.util.Enumeration files = source.getDirListing();

        while (files.hasMoreElements()) {
            file = (FtpFile) files.nextElement();
            filename = file.getFilename();

            if (!file.isDirectory() && filter.accept(filename))
                transfer(source, target, filename);
        }
    }

    /**
     * Fire an event to notify listeners that the fxp transfer has started.
     */
    protected void fireFxpStart(Ftp source, Ftp target, String filename) {
        FxpStartEvent e = new FxpStartEvent(source, target, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpStart(e);
        }
    }

    /**
     * Fire an event to notify listeners that the fxp transfer has ended.
     */
    protected void fireFxpEnd(Ftp source, Ftp target, String filename) {
        FxpEndEvent e = new FxpEndEvent(source, target, filename);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpEnd(e);
        }
    }

    /**
     * Fire an event to notify listeners that the fxp transfer has failed.
     */
    protected void fireFxpFailed(Ftp source, Ftp target, String filename,
                                 Exception ex) {
        FxpFailedEvent e = new FxpFailedEvent(source, target, filename, ex);

        for (int i = 0; i < listeners.size(); i++) {
            ((FxpListener) listeners.elementAt(i)).fxpFailed(e);
        }
    }

    private NameFilter createFilter(String mask)
            throws FtpException {
        try {
            return StringUtil.isNotEmpty(mask) ? filterFactory.create(mask)
                    : new AcceptAllFilter();
        } catch (Exception e) {
            throw new FtpException(e);
        }
    }

    /**
     * Reverses the character-wise XOR encoding of a stored string.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
