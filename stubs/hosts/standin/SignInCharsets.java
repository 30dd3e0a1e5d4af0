// Host's part for MSAL 0.2.2 on the JVM: Android looks charset names up loosely (ICU ignores '-' and '_',
// so "UTF_8" is UTF-8), and MSAL and its common library name UTF-8 "UTF_8" (URL decoding of the
// redirect, client_info, the encrypted token cache of StorageHelper). The JDK does not know that name;
// this provider gives it UTF-8. The JDK finds it through
// META-INF/services/java.nio.charset.spi.CharsetProvider on the test class path.
package standin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

public final class SignInCharsets extends CharsetProvider {
    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return "UTF_8".equalsIgnoreCase(name) ? StandardCharsets.UTF_8 : null;
    }
}
