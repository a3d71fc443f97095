package com.elrorio.inet.ftp;

/**
 * The FxpStor class is designed to be used with
 * {@link com.elrorio.inet.ftp.FxpRetr FxpRetr} to automate
 * Fxp transfers.
 *
 * @see     com.elrorio.inet.ftp.Fxp#transfer
 */
public class FxpStor extends Thread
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
     * Construct an FxpStor object.
     *
     * @param   fxp     the fxp helper object.
     * @param   source  the source Ftp object.
     * @param   target  the target Ftp object.
     * @param   path    the path and name of the file to transfer.
     */
    public FxpStor(Fxp fxp, Ftp source, Ftp target, String path)
    {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.path = path;
    }

    /**
     * Stores the file to transfer at the target location.
     */
    public void run()
    {
        try
        {
            target.issueCommand(commandPrefix + path);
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
                    key = 112;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
