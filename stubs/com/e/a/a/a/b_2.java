/*
 * Stand-in for SquiDB's SQLExceptionWrapper (com.yahoo.squidb.data.SQLExceptionWrapper), which the
 * app's sources call under the obfuscated name com.e.a.a.a.b_2. SquiDB is served by no registry;
 * written from its callers: AppDatabase wraps SQLCipher's SQLException in it, so SquiDB code can
 * catch SQL errors without knowing the database library.
 */
package com.e.a.a.a;

public class b_2 extends RuntimeException {

    public b_2(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
