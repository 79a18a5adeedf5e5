// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler): the
// listener of a price query.
package com.evrotia.commerce.tokencoin.http;

import com.evrotia.commerce.tokencoin.databean.ServicePrice;

import java.util.List;

public class ServicePriceHttpHandler {
    public interface IServicePriceQueryListener {
        void onServicePriceQuerySuccess(List<ServicePrice> priceList);

        void onServicePriceQueryFail(int errorCode);
    }
}
