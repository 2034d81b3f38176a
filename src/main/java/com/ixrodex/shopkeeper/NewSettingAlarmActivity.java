/*
 * Runs the alarm settings screen, where the user picks a preview sound for orders, questions and
 * cancellations, a vibration mode and an alarm duration, turns three alarms on or off, and opens
 * the overnight table screen. Each sound row builds a fresh dialog each time it is clicked: a
 * RadioGroup of preset entries with the device's notification ringtones appended. Every radio
 * button in those groups reports to this activity's onClick, which previews the tapped sound
 * through the SoundPool or a Ringtone and records the choice in the matching index field. The
 * dialog buttons get listener objects that receive this activity. Duration and switch changes are
 * written at once to MainService static fields and to preferences through ShopUtil, and a banner
 * ad is requested during onCreate.
 */
package com.ixrodex.shopkeeper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.shopkeeper.support.SoundQnaClickListener;
import app.shopkeeper.support.RingtoneStopClickListener;
import app.shopkeeper.support.ScrollToButtonRunnable;
import app.shopkeeper.support.SoundCancelListener;
import app.shopkeeper.support.AlarmStopListener;
import app.shopkeeper.support.VibrationRadioListener;
import app.shopkeeper.support.VibrationConfirmListener;
import app.shopkeeper.support.VibrationCancelListener;
import app.shopkeeper.support.NewSettingAlarmAdListener;
import app.shopkeeper.support.ScrollToRadioRunnable;
import app.shopkeeper.support.SoundDialogClickListener;
import com.ixrodex.shopkeeper.ShopUtil;
import app.shopkeeper.support.RingtoneCancelListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class NewSettingAlarmActivity extends AppCompatActivity implements View.OnClickListener {
	public static final int DEFAULT_STATE = 0;

    /**
     * Group, last created button and dialog of the order sound dialog; all three are replaced each
     * time the order row is clicked, so they always refer to the most recently built dialog.
     */
    public RadioGroup      orderSoundGroup;
	public RadioButton     orderSoundButton;
	public AlertDialog             orderSoundDialog;

	/**
	 * Same role as the order fields, for the question sound dialog; onClick compares a tapped view
	 * against this group to learn which dialog it came from.
	 */
	public RadioGroup      qnaSoundGroup;
	public RadioButton     qnaSoundButton;
	public AlertDialog             qnaSoundDialog;

	/**
	 * Same role again, for the cancellation sound dialog; onClick falls back to this group when a
	 * view is not uniquely in the order or question group.
	 */
	public RadioGroup      cancelSoundGroup;
	public RadioButton     cancelSoundButton;
	public AlertDialog             cancelSoundDialog;

	public RadioGroup      vibrationGroup;
	public AlertDialog             vibrationDialog;

	/**
	 * Shared builder, reassigned by each row click before its dialog is built, so only the builder
	 * of the dialog being opened is in use.
	 */
	public AlertDialog.Builder           dialogBuilder;

	public RingtoneManager ringtoneManager;
	/**
	 * Single-stream pool, created in onCreate and released in onDestroy, used only to preview
	 * order sounds 1 to 3.
	 */
	public SoundPool       soundPool;
	/**
	 * Holds the SoundPool stream of the current order preview, or a marker: -3 before any preview,
	 * -1 while a Ringtone preview is in use, -2 after the entry with sound number 9999 is tapped.
	 */
	public int             soundStreamId;

    /**
     * Four parallel tables for the duration setting: labels and milliseconds are indexed by label
     * position (0 one time, 1 ten seconds, 2 one minute, 3 one hour), durationRadioPositions turns
     * a stored tag into that position and durationTags turns a position back into the tag to
     * store.
     */
    public String[]    durationLabels;
    public int[]       durationMillis;
    public int[]       durationRadioPositions;
    public int[]       durationTags;
    public TextView    durationText;

	public ActionBar     actionBar;
    /**
     * Selection indexes, each seeded from its MainService value when its dialog opens and
     * overwritten by onClick as the user taps radio buttons; the OK and cancel listeners receive
     * this activity and so can reach them.
     */
    public int         orderSoundIndex;
	public int         qnaSoundIndex;
	public int         cancelSoundIndex;
	public int         vibrationIndex;
	/**
	 * Last Ringtone started by a preview thread; it is stopped before the next ringtone preview
	 * starts, so only one ringtone preview plays at a time.
	 */
	public Ringtone    currentRingtone;
    public FrameLayout adContainer;
	public AdView adView;

	/**
	 * Set to this activity in onCreate and used as the context of the duration dialog builder.
	 */
	public Activity    hostActivity;

    /**
     * soundStreamId starts at -3 so that it matches neither the -1 ringtone marker nor the -2
     * marker before any preview has run.
     */
    public NewSettingAlarmActivity() {
        super();
        actionBar = null;
        soundStreamId = -3;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setting_alarm);
        hostActivity = this;

        // getSupportActionBar returns the bar from the activity theme; the calls below assume the
        // theme provides one.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setHomeButtonEnabled(true);

        // 흰색 컬러 설정
        ColorDrawable colorDrawable =
                new ColorDrawable(Color.WHITE);
        // 액션 바에 색상 설정
        actionBar.setBackgroundDrawable(colorDrawable);

		// The banner view is created in code and put into the layout container before loadBanner
		// sets its size and requests an ad.
		adContainer = findViewById(R.id.ad_view_container_setting_alarm);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_setting_ad_unit_id));
		adContainer.addView(adView);
		// Start loading the ad in the background.
		loadBanner();

		ringtoneManager = new RingtoneManager(getApplicationContext());
		// At most one stream at a time on the music stream; a new play replaces the old one and
		// order previews also stop the previous stream explicitly.
		soundPool       = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        RelativeLayout rl_order_sound = (RelativeLayout) findViewById(R.id.rl_order_sound);
        // The order sound dialog is rebuilt from scratch on every click, so ringtones added or
        // removed on the device appear the next time it opens.
        rl_order_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Seeds the working selection with the saved value, so cancelling without
                    // tapping leaves it equal to MainService.orderSound.
                    orderSoundIndex = MainService.orderSound;
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View view = layoutInflater.inflate(R.layout.setting_sound_dialog, null);
                    dialogBuilder = new AlertDialog.Builder(NewSettingAlarmActivity.this);
                    final ScrollView scrollView = view.findViewById(R.id.scrollView_sound);
                    dialogBuilder.setTitle(R.string.sound_noti);
                    orderSoundGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                    // The radio buttons already in the layout are the preset entries; they get the
                    // same click handler and style as the ringtone buttons added below.
                    int childCount = orderSoundGroup.getChildCount();

                    for (int i = 0; i < childCount; i++) {
                        orderSoundGroup.getChildAt(i).setOnClickListener(NewSettingAlarmActivity.this);
						ShopUtil.styleRadioButton((RadioButton) orderSoundGroup.getChildAt(i));
                    }

                    // A new manager restricted to notification sounds; its cursor lists one row
                    // per notification ringtone on the device.
                    RingtoneManager manager = new RingtoneManager(NewSettingAlarmActivity.this);
                    manager.setType(RingtoneManager.TYPE_NOTIFICATION);

                    ShopUtil.debugLog("shopkeeperMain sound createDialog","Thread start--------------------");
                    final Cursor   ringCursor = manager.getCursor();
                // RingtoneManager cursors keep the id in column 0, the title in column 1 and the
                // base content URI in column 2, and each URI is built as base plus slash plus id,
                // for example a base ending in audio/media with id 27 gives that base followed by
                // /27. An empty cursor gives zero-length arrays and no ringtone buttons.
                ringCursor.moveToFirst();
                    final String[] titles     = new String[ringCursor.getCount()];
                    final String[] uris       = new String[ringCursor.getCount()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = ringCursor.getString(1);
                    uris[i] = ringCursor.getString(2) + "/" + ringCursor.getInt(0);
                    ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(0) + " = " + ringCursor.getInt(0));
                    ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(1) + " = " + ringCursor.getString(1));
                    ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(2) + " = " + ringCursor.getString(2));
                    ringCursor.moveToNext();
                }
                    ShopUtil.debugLog("shopkeeperMain sound createDialog","Thread end--------------------");

                    // The ringtone buttons are appended after the presets, so the ringtone at
                    // array index k sits at child position preset count plus k, and each button's
                    // tag carries its URI for onClick to play.
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 0, 16);
                    int check_id = 0;
                    for (int i = 0; i < titles.length; i++) {
                        orderSoundButton = new RadioButton(NewSettingAlarmActivity.this);
                        orderSoundButton.setText(titles[i]);
                        orderSoundButton.setTag(uris[i]);
                        orderSoundButton.setOnClickListener(NewSettingAlarmActivity.this);
						ShopUtil.styleRadioButton(orderSoundButton);
                        orderSoundGroup.addView(orderSoundButton, layoutParams);
                    }

                    int size = orderSoundGroup.getChildCount();
                    ShopUtil.debugLog("createDialog", "onClick size = " + size);
                    // Converts each child position to the sound number saved in
                    // MainService.orderSound and checks the one that matches.
                    for (int i = 0; i < size; i++) {
                        // 라디오 버튼 위치를 사운드 번호로 변환
                        int soundNo;
                        // Worked mapping: position 0 gives 0, position 1 gives 9999, positions 2,
                        // 3 and 4 give 1, 2 and 3, and position 5 or later keeps its own position
                        // as its number, so a saved value of 2 checks the child at position 3.
                        if (i == 1) {
                            soundNo = 9999;
                        } else if (i == 2) {
                            soundNo = 1;
                        } else if (i == 3) {
                            soundNo = 2;
                        } else if (i == 4) {
                            soundNo = 3;
                        } else {
                            soundNo = i;
                        }

                        if (MainService.orderSound == soundNo) {
                            final RadioButton radioButton = (RadioButton) orderSoundGroup.getChildAt(i);
                            check_id = radioButton.getId();
                            // The scroll is posted with a 300 ms delay, so it runs only after this
                            // click handler has returned and the dialog shown below exists on
                            // screen.
                            new Handler().postDelayed(new ScrollToRadioRunnable(NewSettingAlarmActivity.this, radioButton, scrollView), 300);
                        }
                    }
                    // check_id stays 0 when no child matches the saved number, and it holds the
                    // last match if several do.
                    orderSoundGroup.check(check_id);
                    // Wrapped on its own because the saved value is used as a child position here
                    // and a value such as 9999 has no child; the exception is only printed.
                    try {
                        ShopUtil.debugLog("createDialog", "sound_rg.getChildAt(MainService.piNotiSound).getTag() = " +
								orderSoundGroup.getChildAt(MainService.orderSound).getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialogBuilder.setView(view);
                    dialogBuilder.setPositiveButton(R.string.ok, new SoundDialogClickListener(NewSettingAlarmActivity.this));
                    dialogBuilder.setNegativeButton(R.string.cancel, new RingtoneCancelListener(NewSettingAlarmActivity.this));

                } catch (Exception e) {
                    e.printStackTrace();
                    String errCode = ShopUtil.formatException(NewSettingAlarmActivity.this.getClass().getSimpleName() + " createDialog", e);
                    ShopUtil.writeLog("-1, " + errCode);
                }

                orderSoundDialog = dialogBuilder.create();
                // getDrawable on the activity needs API 21, hence the version check before
                // applying the rounded background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        orderSoundDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
                    orderSoundDialog.show();

                    // getButton only returns the buttons once the dialog has been shown, so the
                    // colours are set after show().
                    Button btn = orderSoundDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btn.setTextColor(Color.RED);
                    btn = orderSoundDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btn.setTextColor(Color.GRAY);
            }
        });

		RelativeLayout rl_qna_sound = (RelativeLayout) findViewById(R.id.rl_qna_sound);
		rl_qna_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the order dialog, the question dialog has one preset child at position 0,
				// and MainService.qnaSound is compared directly with child positions.
				qnaSoundIndex = MainService.qnaSound;
				LayoutInflater layoutInflater = getLayoutInflater();
				final View view = layoutInflater.inflate(R.layout.setting_sound_qna_dialog, null);

				// The question and cancel dialogs inflate the same layout and differ only in
				// title, selection field, scroll runnable and button listeners.
				dialogBuilder = new AlertDialog.Builder(NewSettingAlarmActivity.this);
				dialogBuilder.setTitle(R.string.sound_qna_noti);
				try {
					final ScrollView scrollView = view.findViewById(R.id.scrollView_sound_qna);
					qnaSoundGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
					qnaSoundGroup.getChildAt(0).setOnClickListener(NewSettingAlarmActivity.this);
					ShopUtil.styleRadioButton((RadioButton) qnaSoundGroup.getChildAt(0));

					RingtoneManager manager = new RingtoneManager(NewSettingAlarmActivity.this);
					manager.setType(RingtoneManager.TYPE_NOTIFICATION);

					ShopUtil.debugLog("shopkeeperMain sound createQnaSoundDialog","Thread start--------------------");
					// Same ringtone cursor walk as in the order dialog: title from column 1 and
					// URI built from column 2 plus the id in column 0.
					final Cursor   ringCursor = manager.getCursor();
					ringCursor.moveToFirst();
					final String[] titles     = new String[ringCursor.getCount()];
					final String[] uris       = new String[ringCursor.getCount()];
					for (int i = 0; i < titles.length; i++) {
						titles[i] = ringCursor.getString(1);
						uris[i] = ringCursor.getString(2) + "/" + ringCursor.getInt(0);
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(0) + " = " + ringCursor.getInt(0));
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(1) + " = " + ringCursor.getString(1));
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(2) + " = " + ringCursor.getString(2));
						ringCursor.moveToNext();
					}
					ShopUtil.debugLog("shopkeeperMain sound createQnaSoundDialog","Thread end--------------------");

					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, 16);
					int check_id = 0;
					// Ringtone buttons follow the single preset, so the ringtone at array index k
					// sits at child position k + 1.
					for (int i = 0; i < titles.length; i++) {
						qnaSoundButton = new RadioButton(NewSettingAlarmActivity.this);
						qnaSoundButton.setText(titles[i]);
						qnaSoundButton.setTag(uris[i]);
						qnaSoundButton.setOnClickListener(NewSettingAlarmActivity.this);
						ShopUtil.styleRadioButton(qnaSoundButton);
						qnaSoundGroup.addView(qnaSoundButton, layoutParams);
					}

					int size = qnaSoundGroup.getChildCount();
					ShopUtil.debugLog("createDialog", "onClick size = " + size);
					// The saved question sound is a child position, for example 3 checks the third
					// ringtone; the scroll is delayed for the same reason as in the order dialog.
					for (int i = 0; i < size; i++) {
                        if (MainService.qnaSound == i) {
                            final RadioButton radioButton = (RadioButton) qnaSoundGroup.getChildAt(i);
                            check_id = radioButton.getId();
                            new Handler().postDelayed(new ScrollToRadioRunnable(NewSettingAlarmActivity.this, radioButton, scrollView), 300);
                        }
					}
					qnaSoundGroup.check(check_id);

					dialogBuilder.setView(view);
					dialogBuilder.setPositiveButton(R.string.ok, new SoundQnaClickListener(NewSettingAlarmActivity.this));
					dialogBuilder.setNegativeButton(R.string.cancel, new RingtoneStopClickListener(NewSettingAlarmActivity.this));

				} catch (Exception e) {
                    e.printStackTrace();
                    String errCode = ShopUtil.formatException(NewSettingAlarmActivity.this.getClass().getSimpleName() + " createQnaSoundDialog", e);
                    ShopUtil.writeLog("-1, " + errCode);
				}

				qnaSoundDialog = dialogBuilder.create();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					qnaSoundDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
				qnaSoundDialog.show();

				Button btn = qnaSoundDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setTextColor(Color.RED);
				btn = qnaSoundDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				btn.setTextColor(Color.GRAY);
			}
		});

		RelativeLayout rl_cancel_sound = (RelativeLayout) findViewById(R.id.rl_cancel_sound);
		rl_cancel_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeded from MainService.cancelSound and then updated by onClick while the dialog
				// is open.
				cancelSoundIndex = MainService.cancelSound;
				LayoutInflater layoutInflater = getLayoutInflater();
				final View view = layoutInflater.inflate(R.layout.setting_sound_qna_dialog, null);

				dialogBuilder = new AlertDialog.Builder(NewSettingAlarmActivity.this);
				dialogBuilder.setTitle(R.string.sound_cancel_noti);
				try {
					final ScrollView scrollView = view.findViewById(R.id.scrollView_sound_qna);
					cancelSoundGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
					cancelSoundGroup.getChildAt(0).setOnClickListener(NewSettingAlarmActivity.this);
					ShopUtil.styleRadioButton((RadioButton) cancelSoundGroup.getChildAt(0));

					RingtoneManager manager = new RingtoneManager(NewSettingAlarmActivity.this);
					manager.setType(RingtoneManager.TYPE_NOTIFICATION);

					ShopUtil.debugLog("shopkeeperMain sound createCancelSoundDialog","Thread start--------------------");
					final Cursor   ringCursor = manager.getCursor();
					ringCursor.moveToFirst();
					// Ringtone titles and URIs are read in cursor order, the same way as in the
					// other two dialogs.
					final String[] titles     = new String[ringCursor.getCount()];
					final String[] uris       = new String[ringCursor.getCount()];
					for (int i = 0; i < titles.length; i++) {
						titles[i] = ringCursor.getString(1);
						uris[i] = ringCursor.getString(2) + "/" + ringCursor.getInt(0);
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(0) + " = " + ringCursor.getInt(0));
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(1) + " = " + ringCursor.getString(1));
						ShopUtil.debugLog("createDialog", i + " : " + ringCursor.getColumnName(2) + " = " + ringCursor.getString(2));
						ringCursor.moveToNext();
					}
					ShopUtil.debugLog("shopkeeperMain sound createCancelSoundDialog","Thread end--------------------");

					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.MATCH_PARENT,
							RadioGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(0, 0, 0, 16);
					int check_id = 0;
					for (int i = 0; i < titles.length; i++) {
						cancelSoundButton = new RadioButton(NewSettingAlarmActivity.this);
						cancelSoundButton.setText(titles[i]);
						cancelSoundButton.setTag(uris[i]);
						cancelSoundButton.setOnClickListener(NewSettingAlarmActivity.this);
						ShopUtil.styleRadioButton(cancelSoundButton);
						cancelSoundGroup.addView(cancelSoundButton, layoutParams);
					}

					int size = cancelSoundGroup.getChildCount();
					ShopUtil.debugLog("createDialog", "onClick size = " + size);
					// Selection by plain child position, as in the question dialog, with a
					// different runnable used to scroll to the checked button.
					for (int i = 0; i < size; i++) {
						if (MainService.cancelSound == i) {
						    final RadioButton radioButton = ((RadioButton) cancelSoundGroup.getChildAt(i));
							check_id = radioButton.getId();
							new Handler().postDelayed(new ScrollToButtonRunnable(NewSettingAlarmActivity.this, radioButton, scrollView), 300);
						}
					}
					cancelSoundGroup.check(check_id);

			        dialogBuilder.setView(view);
			        dialogBuilder.setPositiveButton(R.string.ok, new SoundCancelListener(NewSettingAlarmActivity.this));
					dialogBuilder.setNegativeButton(R.string.cancel, new AlarmStopListener(NewSettingAlarmActivity.this));

				} catch (Exception e) {
                    e.printStackTrace();
                    String errCode = ShopUtil.formatException(NewSettingAlarmActivity.this.getClass().getSimpleName() + " createCancelSoundDialog", e);
                    ShopUtil.writeLog("-1, " + errCode);
				}

				cancelSoundDialog = dialogBuilder.create();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					cancelSoundDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
				cancelSoundDialog.show();

				Button btn = cancelSoundDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				btn.setTextColor(Color.RED);
				btn = cancelSoundDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				btn.setTextColor(Color.GRAY);
			}
		});

        RelativeLayout rl_vibration = (RelativeLayout) findViewById(R.id.rl_vibration);
        rl_vibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The vibration dialog does not go through onClick; its radio changes go to
                    // VibrationRadioListener, which receives the vibrator along with the OK and
                    // cancel listeners.
                    vibrationIndex = MainService.vibrationMode;
                    final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    final View view = layoutInflater.inflate(R.layout.setting_vibration_dialog, null);

                    dialogBuilder = new AlertDialog.Builder(NewSettingAlarmActivity.this);
                    dialogBuilder.setTitle(R.string.menu_vibration);
                    vibrationGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
                    int childCount = vibrationGroup.getChildCount();
                    int check_id = 0;
                    // Only the child whose position equals MainService.vibrationMode is checked;
                    // when none matches, check_id stays 0.
                    for (int i = 0; i < childCount; i++) {
                        RadioButton radioButton = (RadioButton) vibrationGroup.getChildAt(i);
                        if (i == MainService.vibrationMode)
                            check_id = radioButton.getId();
                        ShopUtil.styleRadioButton((RadioButton) vibrationGroup.getChildAt(i));
                    }

                    vibrationGroup.check(check_id);
                    // Guarded because vibrationMode is used as a child position and may be out of
                    // range; the exception is only printed.
                    try {
                        ShopUtil.debugLog("createVibrationDialog", "vibration_rg.getChildAt(MainService.piNotiSound).getTag() = " +
                            vibrationGroup.getChildAt(MainService.vibrationMode).getTag());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Attached after check() so that pre-selecting the saved mode is not reported
                    // to the listener.
                    vibrationGroup.setOnCheckedChangeListener(new VibrationRadioListener(NewSettingAlarmActivity.this, vibrator));

                    dialogBuilder.setView(view);
                    dialogBuilder.setPositiveButton(R.string.ok, new VibrationConfirmListener(NewSettingAlarmActivity.this, vibrator));
                    dialogBuilder.setNegativeButton(R.string.cancel, new VibrationCancelListener(NewSettingAlarmActivity.this, vibrator));

                } catch (Exception e) {
                    e.printStackTrace();
                    String errCode = ShopUtil.formatException(NewSettingAlarmActivity.this.getClass().getSimpleName() + " createDialog", e);
                    ShopUtil.writeLog("-1, " + errCode);
                }

                vibrationDialog = dialogBuilder.create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    vibrationDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
                vibrationDialog.show();

                Button btn = vibrationDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setTextColor(Color.RED);
                btn = vibrationDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setTextColor(Color.GRAY);
            }
        });

        durationLabels = new String[4];
        durationLabels[0] = getString(R.string.i1Time);
        durationLabels[1] = getString(R.string.i10s);
        durationLabels[2] = getString(R.string.i1m);
        durationLabels[3] = getString(R.string.i1h);

        durationMillis = new int[4];
        durationMillis[0] = 1000;
        durationMillis[1] = 10000;
        durationMillis[2] = 60000;
        durationMillis[3] = 3600000;

        // 저장된 태그 -> 라벨/라디오 위치
        durationRadioPositions = new int[4];
        // Tag to position: tag 0 shows ten seconds, 1 one minute, 2 one hour and 3 one time.
        durationRadioPositions[0] = 1;
        durationRadioPositions[1] = 2;
        durationRadioPositions[2] = 3;
        durationRadioPositions[3] = 0;

        // 라벨/라디오 위치 -> 저장할 태그
        durationTags = new int[4];
        // Position to tag, the inverse of the table above: for example one hour at position 3 is
        // stored as tag 2, and tag 2 maps back to position 3.
        durationTags[0] = 3;
        durationTags[1] = 0;
        durationTags[2] = 1;
        durationTags[3] = 2;

        RelativeLayout rl_alarm_duration = (RelativeLayout) findViewById(R.id.rl_alarm_duration);
        durationText = (TextView) findViewById(R.id.tv_alarm_duration);

        // A value of -1 shows the ten-second label; any other stored tag must be 0 to 3 or the
        // table lookup throws ArrayIndexOutOfBoundsException.
        int index = ShopUtil.getPrefInt(getApplicationContext(), 10000, "alarm_time_tag");
        if (index == -1) {
            durationText.setText(durationLabels[1]);
        } else {
            durationText.setText(durationLabels[durationRadioPositions[index]]);
        }

        rl_alarm_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.setting_duration_dialog, null);

                final RadioGroup radioGroup = view.findViewById(R.id.radioGroup_duration);
                final int childCount = radioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ShopUtil.styleRadioButton((RadioButton) radioGroup.getChildAt(i));
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                // -1 is turned into tag 0, which maps to position 1 and checks the ten-second
                // radio, matching the label shown for -1 in onCreate; the lookup assumes radio
                // child order matches label positions.
                int index = ShopUtil.getPrefInt(getApplicationContext(), 10000, "alarm_time_tag");
                index = index == -1 ? 0 : index;
                radioGroup.check(radioGroup.getChildAt(durationRadioPositions[index]).getId());

                builder.setTitle(R.string.alarm_time);
                builder.setView(view);
                // Cancel has no action and just closes the dialog; a choice is saved only through
                // the radio listener below.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    dialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.bg_dialog_radius));
                dialog.show();

                Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btn.setTextColor(Color.GRAY);

                // Set after the initial check() so that opening the dialog does not save anything;
                // picking any radio saves and closes immediately, with no OK button.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any radio id not listed, which includes the ten-second button, leaves
                        // index 1. Example: choosing one hour gives index 3, alarmTimeMs 3600000,
                        // stored tag 2 and the one-hour label.
                        int index = 1;
                        switch (checkedId) {
                            case R.id.duration_radio_1time:
                                index = 0;
                                break;
                            case R.id.duration_radio_1h:
                                index = 3;
                                break;
                            case R.id.duration_radio_1m:
                                index = 2;
                                break;
                        }
                        // Inside this anonymous listener getClass() names the listener class, not
                        // the activity.
                        String tag = getClass().getSimpleName() + " setOnCheckedChangeListener";
                        ShopUtil.debugLog(tag, "durations ------------" + durationLabels[index]);

                        // Both the millisecond value and the tag are saved; the tag is what
                        // onCreate and the dialog read back to restore the label and the checked
                        // radio.
                        MainService.alarmTimeMs = durationMillis[index];
                        ShopUtil.putPrefInt(getApplicationContext(), 10000, "alarm_time_value", MainService.alarmTimeMs);
                        ShopUtil.putPrefInt(getApplicationContext(), 10000, "alarm_time_tag", durationTags[index]);
                        durationText.setText(durationLabels[index]);
                        dialog.dismiss();
                        ShopUtil.writeLog("6, opt1 : " + durationTags[index]);
                    }
                });
            }
        });

        Switch orderAlarmSwt = (Switch) findViewById(R.id.switch_order_alarm);
        // A stored tag of 1 means off; any other value, including -1, leaves the switch on.
        int alarm_mode_tag = ShopUtil.getPrefInt(getApplicationContext(), 10000, "order_alarm_tag");
        if (alarm_mode_tag == 1)
            orderAlarmSwt.setChecked(false);
        else
            orderAlarmSwt.setChecked(true);

        // Registered after setChecked so the initial state is not written back; checked saves 0
        // and unchecked saves 1 to the MainService field and to both preference keys.
        orderAlarmSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = isChecked ? 0 : 1;
                MainService.orderAlarm = value;
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "order_alarm_value", MainService.orderAlarm);
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "order_alarm_tag", value);
                ShopUtil.writeLog("6, opt7 : " + value);
            }
        });

        Switch orderQnaSwt = (Switch) findViewById(R.id.switch_qna_alarm);
        // Same encoding for the question alarm: 1 is off, everything else is on.
        alarm_mode_tag = ShopUtil.getPrefInt(getApplicationContext(), 10000, "qna_alarm_tag");
        if (alarm_mode_tag == 1)
            orderQnaSwt.setChecked(false);
        else
            orderQnaSwt.setChecked(true);

        // Same write path as the order switch, with its own MainService field, keys and log code.
        orderQnaSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = isChecked ? 0 : 1;
                MainService.qnaAlarm = value;
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "qna_alarm_value", MainService.qnaAlarm);
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "qna_alarm_tag", value);
                ShopUtil.writeLog("6, opt6 : " + value);
            }
        });

        Switch orderCancelSwt = (Switch) findViewById(R.id.switch_cancel_alarm);
        // Same encoding for the cancellation alarm switch.
        alarm_mode_tag = ShopUtil.getPrefInt(getApplicationContext(), 10000, "cancel_alarm_tag");
        if (alarm_mode_tag == 1)
            orderCancelSwt.setChecked(false);
        else
            orderCancelSwt.setChecked(true);

        // Same write path again, with checked stored as 0 and unchecked as 1.
        orderCancelSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int value = isChecked ? 0 : 1;
                MainService.cancelAlarm = value;
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "cancel_alarm_value", MainService.cancelAlarm);
                ShopUtil.putPrefInt(getApplicationContext(), 10000, "cancel_alarm_tag", value);
                ShopUtil.writeLog("6, opt8 : " + value);
            }
        });

        RelativeLayout rl_overnight_alarm = (RelativeLayout) findViewById(R.id.rl_overnight_alarm);
        // Opens the overnight table screen as a separate activity on top of this one.
        rl_overnight_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        NewSettingAlarmActivity.this,
                        SleepNotiTable.class));
            }
        });
	}

	/**
	 * Shared click handler for every radio button in the three sound dialogs; it works out which
	 * group the view belongs to, its position there, and the sound number, then starts a preview.
	 */
	@Override
	public void onClick(View v) {
		try {
			final int viewId = v.getId();
			ShopUtil.debugLog("createDialog", "onClick viewId = " + viewId);
			final AudioManager audioManager = (AudioManager) getSystemService(
					AUDIO_SERVICE);
			// The ring stream volume only triggers a warning toast; the preview still runs when it
			// is zero.
			final int volume_n = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			ShopUtil.debugLog("createDialog", "onClick volume_n = " + volume_n);
			if (volume_n == 0) {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						R.string.toast_ring_volumn_zero,
						Toast.LENGTH_LONG);
				toast.show();
			}
			// A group field is null until its dialog has been opened once, and indexOfChild
			// returns -1 for a view that is not in that group.
			final int idx_order = orderSoundGroup == null ? -1 : orderSoundGroup.indexOfChild(v);
			final int idx_qna = qnaSoundGroup == null ? -1 : qnaSoundGroup.indexOfChild(v);
			final int idx_cancel = cancelSoundGroup == null ? -1 : cancelSoundGroup.indexOfChild(v);
			ShopUtil.debugLog("createDialog", "idx_order = " + idx_order);
			ShopUtil.debugLog("createDialog", "idx_qna = " + idx_qna);
			ShopUtil.debugLog("createDialog", "idx_cancel = " + idx_cancel);
			// The order group is chosen only when the view is in it alone, the question group
			// likewise, and every other case falls to the cancel group.
			final RadioGroup grp = idx_order >= 0 && idx_qna < 0 && idx_cancel < 0 ?
					orderSoundGroup : idx_order < 0 && idx_qna >= 0 && idx_cancel < 0 ?
					qnaSoundGroup : cancelSoundGroup;
			final int size = grp.getChildCount();
			ShopUtil.debugLog("createDialog", "onClick size = " + size);
			// Children are matched by id; RadioGroup gives generated ids to buttons added without
			// one, so the ringtone buttons can be found here too.
			for (int i = 0; i < size; i++) {
				if (grp.getChildAt(i).getId() == viewId) {
					ShopUtil.debugLog("createDialog", "onClick selected no = " + i);
					ShopUtil.debugLog("createDialog", "onClick selected tag = " + v.getTag());
					// 주문 알림의 기본 항목은 태그에 사운드 번호가 들어 있음
					final int selectedNo = idx_order >= 0 && idx_qna < 0 && idx_cancel < 0 ?
							(orderSoundIndex = i < 5 ? Integer.parseInt(v.getTag().toString()) : i) :
							idx_order < 0 && idx_qna >= 0 && idx_cancel < 0 ? (qnaSoundIndex = i) : (cancelSoundIndex = i);
					final RingtoneManager ringtoneManager = new RingtoneManager(this);
					switch (selectedNo) {
						case 0:
							// Case 0 plays the system default notification sound on a background
							// thread after stopping any ringtone preview, and marks the stream id
							// as -1.
							Thread thread = new Thread() {
								@Override
								public void run() {
									ShopUtil.debugLog(getClass().getSimpleName() + " sound case 0", "Thread start--------------------");
									if (soundStreamId == -1)
										currentRingtone.stop();
									soundStreamId = -1;
									Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									if (currentRingtone != null && currentRingtone.isPlaying())
										currentRingtone.stop();
									currentRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
									currentRingtone.play();
									ShopUtil.debugLog(getClass().getSimpleName() + " sound case 0", "Thread end--------------------");
								}
							};
                            thread.start();
							break;
						case 1:
						case 2:
						case 3:
							// Order sounds 1 to 3 are bundled resources played through the
							// SoundPool; the previous stream is stopped first so previews do not
							// overlap.
							if (idx_order >= 0 && idx_qna < 0 && idx_cancel < 0) {
								soundPool.stop(soundStreamId);
								final int vol = audioManager.getStreamVolume(
										AudioManager.STREAM_MUSIC);
								ShopUtil.debugLog("createDialog", "onClick vol = " + vol);
								ShopUtil.debugLog("createDialog", "onClick MainService.piNotiSound = " + MainService.orderSound);
								// A zero music volume only triggers a warning toast; the sound is
								// still loaded.
								if (vol == 0) {
									Toast toast = Toast.makeText(
											getApplicationContext(),
											R.string.toast_media_volumn_zero,
											Toast.LENGTH_LONG);
									toast.show();
								}
								// load is asynchronous, so play happens in the load-complete
								// callback, which stores the new stream id for the next stop; the
								// listener is replaced on every tap.
								final int soundId = soundPool.load(getApplicationContext(), ShopUtil.getSoundResId(selectedNo), 1);
								soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
									@Override
									public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
										soundStreamId = NewSettingAlarmActivity.this.soundPool.play(soundId, vol, vol, 0, 0, 1.0F);
										ShopUtil.debugLog("createDialog", "onClick streamID = " + soundStreamId);
									}
								});
							} else {
								// Question and cancel entries at positions 1 to 3 are ringtones,
								// played from the URI in the view's tag like the default branch.
								thread = new Thread() {
									@Override
									public void run() {
										soundStreamId = -1;
										ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
										Uri uri = Uri.parse(v.getTag().toString());
										ShopUtil.debugLog("createDialog", "uri : " + uri.toString());
										if (currentRingtone != null && currentRingtone.isPlaying())
											currentRingtone.stop();
										currentRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
										currentRingtone.play();
									}
								};
								thread.start();
							}
							break;
						// This number plays nothing and only sets the -2 marker.
						case 9999:
							soundStreamId = -2;
							break;
						default:
							// Every other number is a ringtone button: its tag URI is parsed and
							// played on a background thread after any ringtone preview is stopped.
							thread = new Thread() {
								@Override
								public void run() {
									soundStreamId = -1;
									ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
									Uri uri = Uri.parse(v.getTag().toString());
									ShopUtil.debugLog("createDialog", "uri : " + uri.toString());
									if (currentRingtone != null && currentRingtone.isPlaying())
										currentRingtone.stop();
									currentRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
									currentRingtone.play();
								}
							};
                            thread.start();
							break;
					}
					// Stops the scan after the first child with a matching id.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the pool created in onCreate; after this the pool must not be used.
		soundPool.release();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			final int action = item.getItemId();
			// Only the home (up) button is handled, and it closes the screen; true is returned for
			// every item, so none is passed on.
			if (action == android.R.id.home) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private void loadBanner() {
		ShopUtil.debugLog("NoticeViewActivity loadBanner", "called!!!");

		// Initiate a generic request to load it with an ad.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// An ad is requested only when both debugMode and cookiesEnabled are false on the
		// application object; otherwise the banner view stays empty and has no listener.
		if (!((shopkeeper) getApplicationContext()).debugMode && !((shopkeeper) getApplicationContext()).cookiesEnabled) {
            // 테스트 기기 등록
            adRequestBuilder.a.d.add("D8E469F26CE3FEECDFCFC6B27391D5F2");
            adRequestBuilder.a.d.add("E74B2F6D0BB585CA619D211835551E96");
            adRequestBuilder.a.d.add("D76C6AF5443FF5E484B27090058F5010");
            // The request is built from the builder after the entries above have been added to it.
            AdRequest adRequest = new AdRequest(adRequestBuilder);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float widthPixels = metrics.widthPixels;
            float density = metrics.density;
            ShopUtil.debugLog(getClass().getSimpleName(), "getAdSize widthPixels = " + widthPixels);
            ShopUtil.debugLog(getClass().getSimpleName(), "getAdSize density = " + density);
            // Converts the screen width from pixels to dp for the adaptive size; for example 1080
            // px at density 3.0 gives 360.
            int adWidth = (int) (widthPixels / density);
            ShopUtil.debugLog(getClass().getSimpleName(), "getAdSize adWidth = " + adWidth);
            // The anchored adaptive size fits that width in the current orientation and has to be
            // set before loadAd.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);

            adView.loadAd(adRequest);
            // Create a new ad listener and add it to the AdView.
            adView.setAdListener(new NewSettingAlarmAdListener(this));
		}
	}
}
