/*
 * Turns Android key events into integer key codes and dispatches them to overridable press, repeat
 * and release hooks that do nothing here. Direction, select, menu and delete keys map to negative
 * raw codes, and other keys to their Unicode character, so digit keys land on KEY_NUM0-KEY_NUM9.
 * The lookup methods convert between those codes, game actions and display names.
 */
package com.talriro.minigolfcommon.game;

import android.view.KeyEvent;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public class MinigolfKeyListener implements View.OnKeyListener {
  public static final int UP = 1;
  public static final int KEY_NUM0 = 48;
  public static final int KEY_NUM1 = 49;
  public static final int KEY_NUM2 = 50;
  public static final int KEY_NUM3 = 51;
  public static final int KEY_NUM4 = 52;
  public static final int KEY_NUM6 = 54;
  public static final int KEY_NUM5 = 53;
  public static final int KEY_NUM7 = 55;
  public static final int KEY_NUM8 = 56;
  public static final int KEY_NUM9 = 57;
  public static final int KEY_STAR = 42;
  public static final int KEY_POUND = 35;
  public static final int LEFT = 2;
  public static final int RIGHT = 5;
  public static final int DOWN = 6;
  public static final int FIRE = 8;
  public static final int GAME_A = 9;
  public static final int GAME_B = 10;
  public static final int GAME_C = 11;
  public static final int GAME_D = 12;
  public static final int RAW_KEY_UP = -1;
  public static final int RAW_KEY_DOWN = -2;
  public static final int RAW_KEY_LEFT = -3;
  public static final int RAW_KEY_RIGHT = -4;
  public static final int RAW_KEY_FIRE = -5;
  public static final int RAW_KEY_OK = -6;
  public static final int RAW_KEY_CANCEL = -7;
  public static final int RAW_KEY_DELETE = -8;
  public static final int RAW_KEY_SEND = -10;
  public static final int RAW_KEY_END = -11;
  public static final int RAW_KEY_MENU = -14;
  protected MIDlet midlet;

@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
	switch (keyCode) {
	// Shift keys are ignored before translation, so they never reach the hooks and the system
	// still handles them.
	case android.view.KeyEvent.KEYCODE_SHIFT_LEFT:
	case android.view.KeyEvent.KEYCODE_SHIFT_RIGHT:
		return false;
	default: break;
	}

    keyCode = translateKey(keyCode, event);

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
    	// The first ACTION_DOWN counts as a press, and auto-repeated downs with a repeat count
    	// above 0 count as repeats; other actions reach no hook.
    	if (event.getRepeatCount() == 0){
    	    keyPressed(keyCode);
    	} else {
    	    keyRepeated(keyCode);
    	}
    } else if (event.getAction() == KeyEvent.ACTION_UP) {
        keyReleased(keyCode);
    }
    // Udalost sa nekonzumuje, spracuje ju aj system
    return false;
}

  protected void keyPressed(int keyCode) {
  }

  protected void keyReleased(int keyCode) {
  }

  protected void keyRepeated(int keyCode) {
  }

  /**
   * Constant capability answers: pointer, pointer motion and key repeat events are always reported
   * as supported.
   */
  public boolean hasPointerEvents() {
    return true;
  }

  public boolean hasPointerMotionEvents() {
    return true;
  }

  public boolean hasRepeatEvents() {
    return true;
  }

  protected void pointerPressed(int x, int y) {
  }

  protected void pointerReleased(int x, int y) {
  }

  protected void pointerDragged(int x, int y) {
  }

  /**
   * Only number keys 0-3 and the raw direction and fire codes have an action. Pressing 0 gives
   * Unicode 48, KEY_NUM0, which maps to GAME_A. Everything else, including RAW_KEY_MENU and digits
   * 4-9, returns -1.
   */
  public int getGameAction(int keyCode) {
    switch (keyCode) {
      case KEY_NUM0: return GAME_A;
      case KEY_NUM1: return GAME_B;
      case KEY_NUM2: return GAME_C;
      case KEY_NUM3: return GAME_D;
      case RAW_KEY_UP: return UP;
      case RAW_KEY_DOWN: return DOWN;
      case RAW_KEY_LEFT: return LEFT;
      case RAW_KEY_RIGHT: return RIGHT;
      case RAW_KEY_FIRE: return FIRE;
      default: return -1;
  }
  }

  /**
   * Inverse of getGameAction for the nine mapped actions; any other value returns 0.
   */
  public int getKeyCode(int gameAction) {
    switch (gameAction) {
      case GAME_A: return KEY_NUM0;
      case GAME_B: return KEY_NUM1;
      case GAME_C: return KEY_NUM2;
      case GAME_D: return KEY_NUM3;
      case UP: return RAW_KEY_UP;
      case DOWN: return RAW_KEY_DOWN;
      case LEFT: return RAW_KEY_LEFT;
      case RIGHT: return RAW_KEY_RIGHT;
      case FIRE: return RAW_KEY_FIRE;
      default: return 0;
  }
  }

  /**
   * The default case returns the key's Unicode character, so the digit 5 key gives 53, KEY_NUM5,
   * while keys with no character give 0. KEYCODE_ENTER and the D-pad center both become
   * RAW_KEY_FIRE, and back, clear and delete all become RAW_KEY_DELETE.
   */
  private int translateKey(int keyCode, KeyEvent event) {
      switch (keyCode) {
          case android.view.KeyEvent.KEYCODE_DPAD_UP:
              return RAW_KEY_UP;
          case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
              return RAW_KEY_DOWN;
          case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
              return RAW_KEY_LEFT;
          case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
              return RAW_KEY_RIGHT;
          case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
          case android.view.KeyEvent.KEYCODE_ENTER:
              return RAW_KEY_FIRE;
          case android.view.KeyEvent.KEYCODE_MENU:
              return RAW_KEY_MENU;
          case android.view.KeyEvent.KEYCODE_BACK:
          case android.view.KeyEvent.KEYCODE_CLEAR:
          case android.view.KeyEvent.KEYCODE_DEL:
              return RAW_KEY_DELETE;
          default:
              return event.getUnicodeChar();
    }
  }

  /**
   * GAME_A-GAME_D share names with KEY_NUM0-KEY_NUM3. Raw codes without a case here, such as
   * RAW_KEY_MENU and RAW_KEY_DELETE, return UNKNOWN.
   */
  public String getKeyName(int keyCode) {
    switch (keyCode) {
      case GAME_A: return "0";
      case GAME_B: return "1";
      case GAME_C: return "2";
      case GAME_D: return "3";
      case KEY_NUM0: return "0";
      case KEY_NUM1: return "1";
      case KEY_NUM2: return "2";
      case KEY_NUM3: return "3";
      case KEY_NUM4: return "4";
      case KEY_NUM5: return "5";
      case KEY_NUM6: return "6";
      case KEY_NUM7: return "7";
      case KEY_NUM8: return "8";
      case KEY_NUM9: return "9";
      case KEY_STAR: return "STAR";
      case KEY_POUND: return "POUND";
      case RAW_KEY_UP: return "UP";
      case RAW_KEY_DOWN: return "DOWN";
      case RAW_KEY_LEFT: return "LEFT";
      case RAW_KEY_RIGHT: return "RIGHT";
      case RAW_KEY_FIRE: return "FIRE";
      default: return "UNKNOWN";
    }
  }
}
