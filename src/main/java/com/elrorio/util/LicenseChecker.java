/*
 * Reports the licence as never valid and gives a fixed message explaining the refusal.
 */
package com.elrorio.util;

/**
 * Licence check. No licence is shipped or made for this library, so the check always refuses.
 */
public class LicenseChecker
{
    public boolean isValid()
    {
        return false;
    }

    public String getLog()
    {
        return "No licence is installed: this library is not licensed for use.";
    }
}
