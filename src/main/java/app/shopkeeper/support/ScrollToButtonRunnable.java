/*
 * Scrolls a ScrollView so that a radio button's top plus 128 pixels lines up with the bottom of
 * the visible area.
 */
package app.shopkeeper.support;

import android.widget.RadioButton;
import android.widget.ScrollView;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class ScrollToButtonRunnable implements Runnable
{
	public final ScrollView scrollView;
	public final RadioButton button;

	public ScrollToButtonRunnable(NewSettingAlarmActivity activity, RadioButton radioButton, ScrollView scrollView)
	{
		this.button = radioButton;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		// Example: a button top of 900 and a view height of 600 give a scrollY of 428.
		int scrollY = button.getTop() + 128 - scrollView.getHeight();
		scrollView.scrollTo(0, scrollY);
	}
}
