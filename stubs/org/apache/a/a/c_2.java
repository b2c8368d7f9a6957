// Stand-in for the obfuscated commons-lang3 SerializationUtils that the app was built against:
// a(object) is a deep copy through Java serialization. Hands on to SerializationUtils.clone.
package org.apache.a.a;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class c_2 {

    public static <T extends Serializable> T a(T object) {
        return SerializationUtils.clone(object);
    }
}
