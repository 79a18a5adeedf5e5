package com.evrotia.commerce.tokencoin.integralshop.bean;

/**
 * A category of the points shop, as the shop model hands it to its listeners.
 */
public class CommodityCatagory {
}
