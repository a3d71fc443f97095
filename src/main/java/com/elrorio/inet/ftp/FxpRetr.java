package com.elrorio.inet.ftp;

/**
 * The FxpRetr class is designed to be used with
 * {@link com.elrorio.inet.ftp.FxpStor FxpStor} to automate
 * Fxp transfers.
 *
 * @see     com.elrorio.inet.ftp.Fxp#transfer
 */
public class FxpRetr extends Thread
{
    private Fxp fxp;
    private Ftp source;
    private Ftp target;
    private String path;

    /**
     * The failure reported to the listeners, thrown by Fxp#transfer once the thread has ended; null if none.
     */
    FtpException failure;

    /**
     * Command prefix, decoded once when the class is loaded.
     */
    private static final String commandPrefix;

    static
    {
        commandPrefix = decode("");
    }

    /**
     * Construct an FxpRetr object.
     *
     * @param   fxp     the fxp helper object.
     * @param   source  the source Ftp object.
     * @param   target  the target Ftp object.
     * @param   path    the path and name of the file to transfer.
     */
    public FxpRetr(Fxp fxp, Ftp source, Ftp target, String path)
    {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    /**
     *  Retrieves the file for transfer.
     */

    public void run()
    {
        try
        {
            source.issueCommand(commandPrefix + path);
        }
        catch(Exception ex)
        {
            failure = ex instanceof FtpException ? (FtpException) ex : new FtpException(ex);
            fxp.fireFxpFailed(source,target,path,ex);
        }
    }

    /**
     * Reverses the character-wise XOR encoding of a stored string.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
