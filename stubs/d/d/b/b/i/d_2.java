package d.d.b.b.i;

import java.net.URL;

/** Stand-in for datatransport's CCT backend (not served): its HTTP request {@link a} and response {@link b_2}. */
public class d_2 {
    public static class a {
        public final URL a;
        public final Object b;
        public final String c;

        public a(URL url, Object body, String apiKey) {
            a = url;
            b = body;
            c = apiKey;
        }
    }

    public static class b_2 {
        /** Where the backend redirects, or null. */
        public URL b;
    }
}
