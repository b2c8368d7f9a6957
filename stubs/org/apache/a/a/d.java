// Stand-in for the obfuscated commons-lang3 StringUtils that the app was built against: a(text)
// upper-cases the first character (null stays null). Hands on to StringUtils.capitalize.
package org.apache.a.a;

import org.apache.commons.lang3.StringUtils;

public class d {

    public static String a(String text) {
        return StringUtils.capitalize(text);
    }
}
