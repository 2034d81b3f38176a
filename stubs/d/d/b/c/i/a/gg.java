package d.d.b.c.i.a;

/** Stand-in for Google Mobile Ads' RewardItem (SDK not served): one item of reward. */
public class gg {
    /** The amount. */
    public int a() {
        return 1;
    }

    /** The type. */
    public String b() {
        return "reward";
    }
}
