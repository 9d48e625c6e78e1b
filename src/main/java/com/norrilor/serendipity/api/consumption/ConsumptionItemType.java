package com.norrilor.serendipity.api.consumption;

/**
 * Acceptable values for a consumption item type
 */
public enum ConsumptionItemType {

    /**
     * OTHER covers any item that is neither MEDIA nor ADVERT.
     */
    MEDIA, ADVERT, OTHER

}
