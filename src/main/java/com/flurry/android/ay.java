/*
 * Runnable that calls its parent's post method with the parent's ar field, but only when a static
 * check on the parent returns true.
 */
package com.flurry.android;

final class ay implements Runnable
{
    private ac n;

    ay(ac parent)
    {
        n = parent;
    }

    @Override
    public final void run()
    {
        if(ac.access$2300(n))
            n.post(n.ar);
    }
}
