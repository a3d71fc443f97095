/*
 * Path helper that turns a file's parent directory into a path relative to a base directory.
 */
package com.elrorio.util;

import java.io.File;

/**
 * Path helpers.
 */
public final class PathUtil
{
    private PathUtil()
    {
    }

    /**
     * The directory holding file, relative to base: "" when file lies directly in base, null when it lies
     * outside base.
     */
    public static String relativePath(File base, File file)
    {
        String basePath = base.getAbsolutePath();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent == null)
            return null;
        String parentPath = parent.getAbsolutePath();
        if (parentPath.equals(basePath))
            return "";
        // The trailing separator keeps a sibling such as /home/ux from counting as inside /home/u;
        // for /home/u/a/b/f.txt the result is a/b.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!parentPath.startsWith(prefix))
            return null;
        return parentPath.substring(prefix.length());
    }
}
