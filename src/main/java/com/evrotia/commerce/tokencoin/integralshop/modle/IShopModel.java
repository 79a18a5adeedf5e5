/*
 * Declares the shop data model. loadData reports through DataLoadListenner, either complete with
 * categories keyed by string in insertion order, or queryFail.
 */
package com.evrotia.commerce.tokencoin.integralshop.modle;

import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;

import java.util.LinkedHashMap;

public interface IShopModel {
    
    /**
     * 数据加载回调监听器
     */
    public interface DataLoadListenner {

        public void complete(LinkedHashMap<String, CommodityCatagory> catagories);

        public void queryFail();
    }

    public void loadData(DataLoadListenner dataLoadListenner);
 
    /**
     * A separate callback for a single category result. loadData does not take it.
     */
    public interface DetailDataQueryListener {
    	
    	public void complete(CommodityCatagory catagories);
    }
}
