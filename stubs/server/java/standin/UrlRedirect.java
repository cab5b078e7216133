// Part of the stand-in servers, for the test and example hosts only: sends the http and https URLs
// of the code's *.example hosts to the stand-in server at the host:port that the system property
// standin.address names; other URLs open as usual. Installed once per JVM.
package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class UrlRedirect {
    private static final String INSTALLED_PROPERTY = "standin.redirect.installed";

    public static void install() throws MalformedURLException {
        synchronized (System.class) {
            if (System.getProperty(INSTALLED_PROPERTY) != null) {
                return;
            }
            // Made before the factory is installed, so they keep the JDK's own handlers.
            URL http = new URL("http://127.0.0.1/");
            URL https = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> {
                URL base = "http".equals(protocol) ? http : "https".equals(protocol) ? https : null;
                if (base == null) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        if (u.getHost().endsWith(".example")) {
                            String address = System.getProperty(StandInServer.ADDRESS_PROPERTY);
                            return new URL(http, "http://" + address + u.getFile()).openConnection();
                        }
                        return new URL(base, u.toExternalForm()).openConnection();
                    }
                };
            });
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }
}
