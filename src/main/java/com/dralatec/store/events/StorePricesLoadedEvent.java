/*
 * Bundles four string lists, holding product IDs, formatted prices, raw prices and currency codes,
 * into one event object.
 */
package com.dralatec.store.events;

import java.util.ArrayList;

/**
 * Event thrown when all product prices are already loaded.
 */
public class StorePricesLoadedEvent {

    /**
     * Stores the given lists by reference without copying, so later caller changes show through
     * the fields.
     */
    public StorePricesLoadedEvent(ArrayList<String> productIDList, ArrayList<String> priceWithFormatList,
            ArrayList<String> priceRawList, ArrayList<String> priceCurrencyCodeList)
    {
        this.productIDsList = productIDList;
        this.priceListWithFormat = priceWithFormatList;
        this.priceListRaw = priceRawList;
        this.currencyCodes = priceCurrencyCodeList;
    }

    public ArrayList<String> productIDsList;
    public ArrayList<String> priceListWithFormat;
    public ArrayList<String> priceListRaw;
    public ArrayList<String> currencyCodes;
}
