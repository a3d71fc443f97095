package com.elrorio.inet.ftp;

/**
 * When an {@link com.elrorio.inet.ftp.Ftp} object renames a file,
 * this event will be fired.
 *
 * @see     com.elrorio.inet.ftp.FtpListener#renameFile
 */
public class FtpRenameFileEvent extends FtpEvent {
    private String oldName;
    private String newName;
    private String path;

    /**
     * Labels used by toString, decoded once when the class is loaded.
     */
    private static final String[] LABELS;

    static {
        LABELS = new String[] { decode(""), decode(""), decode("") };
    }

    /**
     * Construct an FtpRenameFileEvent.
     *
     * @param source    event originator.
     * @param oldName   the old name of the file.
     * @param newName   the new name of the file.
     * @param path      the path of the file.
     */
    public FtpRenameFileEvent(Object source, String oldName,
                              String newName, String path) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    public void accept(FtpListener l) {
        if (l == null) {
            return;
        }
        l.renameFile(this);
    }

    /**
     * Get the path.
     */
    public String getPath() { return path; }

    /**
     * Get the old filename.
     */
    public String getOldName() { return oldName; }

    /**
     * Get the new filename.
     */
    public String getNewName() { return newName; }

    public String toString() {
        return LABELS[2] + oldName + LABELS[1] + newName + LABELS[0] + path;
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
                    key = 118;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
