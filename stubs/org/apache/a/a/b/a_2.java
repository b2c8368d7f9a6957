// Stand-in for the obfuscated commons-lang3 mutable int (org.apache.commons.lang3.mutable.MutableInt)
// that the app was built against: a(int) sets the value, a() reads it. Hands on to MutableInt.
package org.apache.a.a.b;

import org.apache.commons.lang3.mutable.MutableInt;

public class a_2 {

    private final MutableInt value = new MutableInt();

    public void a(int v) {
        value.setValue(v);
    }

    public Integer a() {
        return value.getValue();
    }
}
