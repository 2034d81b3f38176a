package d.d.b.c.i.a;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Google Mobile Ads SDK's ad-request builder data (SDK not served): d holds the test devices. */
public class il2 {
    public final Set<String> d = new HashSet<String>();
}
