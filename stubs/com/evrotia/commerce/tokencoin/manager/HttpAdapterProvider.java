// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.manager.HttpAdapterProvider): hands out
// the HTTP adapter of the com.gau.a.a replacement.
package com.evrotia.commerce.tokencoin.manager;

import android.content.Context;

import com.gau.a.a.a_2;

public class HttpAdapterProvider {
    public static a_2 getDefaultHttpAdapter(Context context) {
        return new a_2(context);
    }
}
