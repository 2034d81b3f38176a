package app.shopkeeper.support;

/**
 * Plain holder for a label, a name and an enabled flag.
 */
public class ShopDraft {
	public String label;
	public String name;
	public boolean enabled;
}
