package app.shopkeeper.support;

/**
 * Same three fields as ShopDraft, kept as a separate type.
 */
public class ShopCopy {
	public String label;
	public String name;
	public boolean enabled;
}
