package com.nortetra.anydeskandroid;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.nortetra.anydeskandroif.R;

import java.util.ArrayList;

import app.modes.KeyCode;
import app.modes.KeyLockFlags;

/**
 * Turns local key events and the buttons of the special keyboard into remote keys. Keys with a
 * NorteTra key code go out as key down and up; characters without one go out as text. The
 * modifier buttons of the special keyboard are toggles that hold their key down while checked.
 */
public class VirtualKeyboard {

	public interface KeyListener {
		/**
		 * @param c    the characters to type
		 * @param mods the modifier meta state of the key event
		 * @param mac  the lock key flags ({@link KeyLockFlags}) of the key event
		 */
		void onText(String c, int mods, int mac);

		void onKeyDown(int scanCode, int vKey);

		void onKeyUp(int scanCode, int vKey);

		void onKeyStroke(int scanCode, int vKey);
	}

	/**
	 * Special keyboard buttons and the key each one sends.
	 */
	private static final int[][] SPECIAL_KEYS = {
		{R.id.kbs_button_esc, KeyCode.KC_ESCAPE.getCode()},
		{R.id.kbs_button_tab, KeyCode.KC_TAB.getCode()},
		{R.id.kbs_button_ctrl, KeyCode.KC_LCTRL.getCode()},
		{R.id.kbs_button_alt, KeyCode.KC_LALT.getCode()},
		{R.id.kbs_button_shift, KeyCode.KC_LSHIFT.getCode()},
		{R.id.kbs_extended_button_win, KeyCode.KC_LWIN.getCode()},
		{R.id.kbs_button_del, KeyCode.KC_DELETE.getCode()},
		{R.id.kbs_button_home, KeyCode.KC_HOME.getCode()},
		{R.id.kbs_button_end, KeyCode.KC_END.getCode()},
		{R.id.kbs_button_page_up, KeyCode.KC_PAGE_UP.getCode()},
		{R.id.kbs_button_page_down, KeyCode.KC_PAGE_DOWN.getCode()},
		{R.id.kbs_button_up, KeyCode.KC_UP.getCode()},
		{R.id.kbs_button_down, KeyCode.KC_DOWN.getCode()},
		{R.id.kbs_button_left, KeyCode.KC_LEFT.getCode()},
		{R.id.kbs_button_right, KeyCode.KC_RIGHT.getCode()},
		{R.id.kbs_button_f1, KeyCode.KC_F1.getCode()},
		{R.id.kbs_button_f2, KeyCode.KC_F2.getCode()},
		{R.id.kbs_button_f3, KeyCode.KC_F3.getCode()},
		{R.id.kbs_button_f4, KeyCode.KC_F4.getCode()},
		{R.id.kbs_button_f5, KeyCode.KC_F5.getCode()},
		{R.id.kbs_button_f6, KeyCode.KC_F6.getCode()},
		{R.id.kbs_button_f7, KeyCode.KC_F7.getCode()},
		{R.id.kbs_button_f8, KeyCode.KC_F8.getCode()},
		{R.id.kbs_button_f9, KeyCode.KC_F9.getCode()},
		{R.id.kbs_button_f10, KeyCode.KC_F10.getCode()},
		{R.id.kbs_button_f11, KeyCode.KC_F11.getCode()},
		{R.id.kbs_button_f12, KeyCode.KC_F12.getCode()},
		{R.id.kbs_extended_button_menu, KeyCode.KC_AND_MENU.getCode()},
		{R.id.kbs_extended_button_apps, KeyCode.KC_AND_APPS.getCode()},
		{R.id.kbs_extended_button_home, KeyCode.KC_AND_HOME.getCode()},
		{R.id.kbs_extended_button_back, KeyCode.KC_AND_BACK.getCode()},
		{R.id.kbs_extended_button_volume_minus, KeyCode.KC_AND_VOLUME_DOWN.getCode()},
		{R.id.kbs_extended_button_volume_plus, KeyCode.KC_AND_VOLUME_UP.getCode()},
		{R.id.kbs_extended_button_power, KeyCode.KC_AND_POWER.getCode()},
		{R.id.kbs_extended_button_ok, KeyCode.KC_AND_DPAD_CENTER.getCode()},
	};

	private final Context context;
	private KeyListener listener;
	private final ArrayList<View> boundButtons = new ArrayList<>();
	private int width;

	public VirtualKeyboard(Context context, KeyListener listener) {
		this.context = context;
		this.listener = listener;
	}

	private static int getLockFlags(KeyEvent event) {
		int flags = 0;
		if (event.isCapsLockOn()) {
			flags |= KeyLockFlags.caps_toggled.getValue();
		}
		if (event.isNumLockOn()) {
			flags |= KeyLockFlags.num_toggled.getValue();
		}
		if (event.isScrollLockOn()) {
			flags |= KeyLockFlags.scroll_toggled.getValue();
		}
		return flags;
	}

	private void bindButton(View button, final int keyCode) {
		if (button instanceof CompoundButton) {
			// modifier: held down while checked
			((CompoundButton) button).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					KeyListener l = listener;
					if (l == null) {
						return;
					}
					if (isChecked) {
						l.onKeyDown(keyCode, 0);
					} else {
						l.onKeyUp(keyCode, 0);
					}
				}
			});
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyListener l = listener;
					if (l != null) {
						l.onKeyStroke(keyCode, 0);
					}
				}
			});
		}
		boundButtons.add(button);
	}

	/**
	 * Binds the buttons of both special keyboard layouts; call it once their views exist.
	 */
	public void init() {
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		int[] containers = {R.id.keyboard_special_extended, R.id.keyboard_special_shrunk};
		for (int containerId : containers) {
			View container = activity.findViewById(containerId);
			if (container == null) {
				continue;
			}
			for (int[] key : SPECIAL_KEYS) {
				View button = container.findViewById(key[0]);
				if (button != null) {
					bindButton(button, key[1]);
				}
			}
		}
	}

	/**
	 * The width of the remote picture the keyboard is shown over.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Sends a local key event to the remote side; returns false for events it does not handle.
	 */
	public boolean handleKeyEvent(KeyEvent event) {
		KeyListener l = listener;
		if (l == null) {
			return false;
		}

		int action = event.getAction();
		int lockFlags = getLockFlags(event);

		// text committed by the soft keyboard
		if (action == KeyEvent.ACTION_MULTIPLE && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
			String characters = event.getCharacters();
			if (characters == null || characters.isEmpty()) {
				return false;
			}
			l.onText(characters, event.getMetaState(), lockFlags);
			return true;
		}

		int keyCode = KeyCodeTable.lookupPrimary(event.getKeyCode());
		if (keyCode != KeyCode.KC_INVALID.getCode()) {
			if (action == KeyEvent.ACTION_DOWN) {
				l.onKeyDown(keyCode, lockFlags);
				return true;
			}
			if (action == KeyEvent.ACTION_UP) {
				l.onKeyUp(keyCode, lockFlags);
				return true;
			}
			return false;
		}

		// a character without a key of its own is typed on key down
		int unicode = event.getUnicodeChar();
		if (unicode != 0) {
			if (action == KeyEvent.ACTION_DOWN) {
				l.onText(new String(Character.toChars(unicode)), event.getMetaState(), lockFlags);
			}
			return true;
		}

		return false;
	}

	public void release() {
		for (View button : boundButtons) {
			if (button instanceof CompoundButton) {
				((CompoundButton) button).setOnCheckedChangeListener(null);
			} else {
				button.setOnClickListener(null);
			}
		}
		boundButtons.clear();
		listener = null;
	}
}
