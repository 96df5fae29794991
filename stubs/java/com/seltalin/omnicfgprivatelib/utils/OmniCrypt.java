/*
 * Replacement for the OmniCfg library (com.seltalin.omnicfgprivatelib), which cannot be had.
 * The real library encrypts with this phrase; the loopback replacement sends plain JSON, as the
 * speaker stand-in reads it, so the phrase changes nothing.
 */
package com.seltalin.omnicfgprivatelib.utils;

public class OmniCrypt {
    private static final OmniCrypt instance = new OmniCrypt();

    public static OmniCrypt getInstance() {
        return instance;
    }

    public void setPhase(byte[] phase) {
    }
}
