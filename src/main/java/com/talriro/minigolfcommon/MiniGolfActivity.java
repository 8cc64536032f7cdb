package com.talriro.minigolfcommon;

/**
 * The launcher Activity of the free (trial) game.
 */
public class MiniGolfActivity extends MiniGolfBaseActivity {

	public MiniGolfActivity() {
		super(true);
	}
}
