package com.seltalin.omnicfgprivatelib.library.jmdns.impl;

import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.DNSEntry;

/**
 * Receives each cache record update along with the time of the update.
 */
interface DNSListener {

    /**
     * Update a record in the cache.
     *
     * @param cache      the cache
     * @param now        the update time
     * @param rec        the record to be updated
     */
    public void updateRecord(DNSCache cache, long now, DNSEntry rec);

}
