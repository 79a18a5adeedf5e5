package com.evrotia.commerce.tokencoin.integralshop.presenter;

/**
 * The presenter of the points-shop detail page; ShopDetailImpl keeps it as its owner.
 */
public class ShopDetailPresenter {
}
