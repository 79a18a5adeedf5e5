// Replacement for the maker's statistics SDK (com.gau.go.gostaticsdk.beans.OptionBean): one upload option.
package com.gau.go.gostaticsdk.beans;

public class OptionBean {
    public final int key;
    public final Object value;

    public OptionBean(int key, Object value) {
        this.key = key;
        this.value = value;
    }
}
