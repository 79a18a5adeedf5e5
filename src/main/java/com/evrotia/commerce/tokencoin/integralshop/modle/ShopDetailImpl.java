/*
 * Shop detail model that keeps a context, its presenter and the shared settings preferences. Its
 * loadData body is empty, so a listener passed to it receives neither complete nor queryFail.
 */
package com.evrotia.commerce.tokencoin.integralshop.modle;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.commerce.tokencoin.integralshop.manager.SpManager;
import com.evrotia.commerce.tokencoin.integralshop.presenter.ShopDetailPresenter;

public class ShopDetailImpl implements IShopModel {

    private Context mContext;
    
    private ShopDetailPresenter mPresenter;
    
    private SharedPreferences mSp;
    
    public ShopDetailImpl(Context context, ShopDetailPresenter presenter) {
        mPresenter = presenter;
        mContext = context;
        // Uses the SpManager singleton, so it shares one preferences object with every other
        // SpManager user.
        mSp = SpManager.getInstance(mContext).getSharedPreferences(mContext);
    }

	@Override
	public void loadData(DataLoadListenner dataLoadListenner) {
		
	}

}
