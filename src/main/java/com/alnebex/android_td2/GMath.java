package com.alnebex.android_td2;

public class GMath {
    // integer square root of u scaled by 1000 (Newton's method)
    public final static long sqrt( long u )
    {
        // u <= 0 returns 0. For example u = 2 gives 1414, which is √2 × 1000.
        long a = 0, r;
        if (u > 0) {
            u*= 1000000;

            r = u;
            do {
                    a = r;
                    r = (( u / r + r)/2);
            } while( r < a );
        }
        return a;
    }
}
