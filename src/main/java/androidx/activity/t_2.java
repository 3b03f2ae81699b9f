/*
 * Each instance gets its own new Object in a and an empty ArrayList in c, and the flag b starts
 * false.
 */
package androidx.activity;

import java.util.ArrayList;

public final class t_2 {
    public final ArrayList c;
    public boolean b;
    public final Object a;
    
    public t_2(final l_2 host, final p_2 effectSource) {
        super();
        this.a = new Object();
        this.c = new ArrayList();
    }
}
