/*
 * Subclass of bk whose a method runs a static action on its parent only when a static check on
 * that parent returns true.
 */
package com.flurry.android;

final class g extends bk
{

    private g(ac parent, byte ignored)
    {
        super();
        n = parent;
    }

    g(ac parent)
    {
        this(parent, (byte)0);
    }

    @Override
    public final void a()
    {
        if(ac.access$2300(n))
            ac.access$2500(n);
    }

    private ac n;
}
