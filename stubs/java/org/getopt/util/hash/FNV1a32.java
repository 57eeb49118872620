// Stand-in for the FNV hash library (org.getopt.util.hash), which no registry serves: the 32-bit FNV-1a hash.
package org.getopt.util.hash;

import java.nio.charset.StandardCharsets;

public class FNV1a32 {

    private static final int OFFSET_BASIS = 0x811c9dc5;
    private static final int PRIME = 0x01000193;

    private int hash = OFFSET_BASIS;

    /** Starts over and hashes the UTF-8 bytes of s. */
    public void init(String s) {
        hash = OFFSET_BASIS;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xff;
            hash *= PRIME;
        }
    }

    /** The hash as an unsigned 32-bit value. */
    public long getHash() {
        return hash & 0xffffffffL;
    }
}
