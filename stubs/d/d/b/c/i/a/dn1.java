package d.d.b.c.i.a;

/** Stand-in for the Google Mobile Ads SDK's ad-debug-logging update task (SDK not served): nothing to update. */
public class dn1 implements Runnable {
    @Override
    public void run() {
    }
}
