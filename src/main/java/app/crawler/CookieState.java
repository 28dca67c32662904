/*
 * Serializable holder of a cookie's version number, zero unless set, and a flag bit set that stays
 * null until setFlags stores the caller's BitSet reference.
 */
package app.crawler;

import java.io.Serializable;
import java.util.BitSet;

public final class CookieState implements Serializable
{

    private static final long serialVersionUID = -6254533808481848167L;

    private int version = 0;

    private BitSet flags;

    public CookieState()
    {
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int versionSpec)
    {
        this.version = versionSpec;
    }

    public BitSet getFlags()
    {
        return flags;
    }

    public void setFlags(BitSet flags)
    {
        this.flags = flags;
    }

}
