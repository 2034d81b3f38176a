/*
 * Holds the display state of one shop row for ShopListAdapter: id, logo number, spinner state,
 * button background and enabled flag, plus the texts, colors, visibilities and text styles of its
 * labels. The constructor sets only these first values; the styling fields start at the defaults
 * below and change through the adapter's setters.
 */
package app.shopkeeper.support;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

public class ShopItem {
	public int itemId;
	public int logoIndex;
	public int updateState;
	public int backgroundRes;
	public boolean enabled;
	public String title;
	public String priceText;
	public String qnaText;
	public String cancelText;
	public String msgText;
	public int orderVisibility = View.VISIBLE;
	public int qnaVisibility = View.VISIBLE;
	public int cancelVisibility = View.VISIBLE;
	/**
	 * The message label starts hidden and red, while the other labels start visible and black.
	 */
	public int msgVisibility = View.INVISIBLE;
	public int prefixColor = Color.BLACK;
	public int qnaColor = Color.BLACK;
	public int cancelColor = Color.BLACK;
	public int msgColor = Color.RED;
	public int titleColor = Color.BLACK;
	public int prefixStyle = Typeface.NORMAL;
	public int qnaTypeface = Typeface.NORMAL;
	public int cancelTypeface = Typeface.NORMAL;
	
	public ShopItem( int itemId, int logoIndex, int updateState, int backgroundRes, boolean enabled, String title, String priceText , String qnaText, String cancelText, String msgText ){
		this.itemId = itemId;
		this.logoIndex = logoIndex;
		this.updateState = updateState;
		this.backgroundRes = backgroundRes;
		this.enabled = enabled;
		this.title = title;
		this.priceText = priceText;
		this.qnaText = qnaText;
		this.cancelText = cancelText;
		this.msgText = msgText;
	}
}
