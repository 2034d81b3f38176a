/*
 * Scrolls so the radio button's top sits 128 pixels above the visible bottom edge; with top 900
 * and height 600, the scroll position is 900 − 472 = 428.
 */
package app.shopkeeper.support;

import android.widget.RadioButton;
import android.widget.ScrollView;

import com.ixrodex.shopkeeper.NewSettingAlarmActivity;

public class ScrollToRadioRunnable implements Runnable { 
    public final RadioButton radioButton;
    public final ScrollView scrollView;

    public ScrollToRadioRunnable(NewSettingAlarmActivity settingAlarmActivity, RadioButton radioButton, ScrollView scrollView) {
        this.radioButton = radioButton;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, (radioButton.getTop() - (scrollView.getHeight() - 128)));
    }
}
