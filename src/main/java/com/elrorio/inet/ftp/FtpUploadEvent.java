package com.elrorio.inet.ftp;

/**
 * When an {@link Ftp} object transfers a file to
 * the current working directory, this event will be fired.
 *
 * @see com.elrorio.inet.ftp.FtpListener#upload
 */
public class FtpUploadEvent
        extends FtpEvent
{
    private String filename;
    private String path;
    private long size;
    private long time;

    /**
     * Labels used by toString, decoded once when the class is loaded.
     */
    private static final String[] LABELS;

    static
    {
        LABELS = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    /**
     * Construct an FtpUploadEvent.
     *
     * @param source   event originator.
     * @param filename the name of the uploaded file.
     * @param path     the current working directory.
     * @param size     the number of bytes uploaded.
     * @param time     the time that it took to transfer the data.
     */
    public FtpUploadEvent(Object source, String filename,
                          String path, long size, long time)
    {
        super(source);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    /**
     * Get the name of the uploaded file.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Get the number of bytes uploaded.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Get the amount of time it took to transfer the bytes.
     */
    public long getTime()
    {
        return time;
    }

    /**
     * Get the current working directory.
     */
    public String getPath()
    {
        return path;
    }

    public void accept(FtpListener l)
    {
        if (l == null)
        {
            return;
        }
        l.upload(this);
    }

    public String toString()
    {
        return LABELS[0] + filename + LABELS[1] + size + LABELS[2] + time + LABELS[3] + path;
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
                    key = 81;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
