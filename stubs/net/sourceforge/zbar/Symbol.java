/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol (ZBar Android bindings, native libzbarjni; not
 * served by any registry here): one decoded code and its text.
 */
package net.sourceforge.zbar;

public class Symbol {

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
