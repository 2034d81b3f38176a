package app.shopkeeper.support;

/**
 * One managed shop: a configured slot (MallListAdapter.shops) or a shop offered for adding
 * (MallLoginAdapter.shops), with the login details SettingLoginActivity edits. logo is the suffix
 * of the "logo_circle_" drawable and in practice equals siteNo.
 */
public class ShopEntry implements Cloneable {
	public int id;
	public int logo;
	public int siteIndex;
	public int siteNo;
	/** login_type of the site's siteInfo row. */
	public int type;
	public String name;
	public String userId;
	public String password;
	public String password2;
	public String shopId;
	public String accessKey;
	public String shopGroupId;
	public String roleNo;
	public String channelNo;
	/** The eBay token and eBay site (country) id. */
	public String extraOne;
	public String extraTwo;
	public String domainPostfix;
	/** 1 once an eBay token has been fetched for this shop. */
	public int deliveryChecked;

	/**
	 * A shallow copy, so that an edit can be dropped without touching the listed entry.
	 */
	@Override
	public ShopEntry clone() {
		try {
			return (ShopEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
