/*
 * Plain data holder for a label, a name and an enabled flag, with no behaviour of its own.
 */
package app.shopkeeper.support;

public class ShopCopy {
	public String label;
	public String name;
	public boolean enabled;
}
