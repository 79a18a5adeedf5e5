// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.databean.ServicePrice): the price of one
// service in one currency type.
package com.evrotia.commerce.tokencoin.databean;

public class ServicePrice {
    public int mPriceType;
    public int mServiceId;
    public double mPrice;

    public ServicePrice(int priceType, int serviceId, double price) {
        mPriceType = priceType;
        mServiceId = serviceId;
        mPrice = price;
    }
}
