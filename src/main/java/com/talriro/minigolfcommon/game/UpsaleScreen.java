/*
 * Runs an overlay panel with two buttons that send the event IDs given to init. open and close
 * only flip an on flag. update then ramps a timer up to 700 while on, or down to 0 while off. draw
 * paints the overlay, a background texture and the buttons only while that timer is above 0,
 * placing the panel from animation 88 at that elapsed time. A static close delay is zeroed by
 * close and counted back up by update, and it decides when isUpsaleDisabled turns true.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

public class UpsaleScreen extends MenusGroup {

	/**
	 * Static, so every instance shares it. init and reset set it to 3000, and close sets it to 0.
	 */
	private static int sm_closeDelay;
	private static final int CLOSE_DELAY = 3000;
	private static final int[] BG_IDS = new int[]{-1, -1, -1, -1, -1};
	private boolean smUpsaleScreenOn;
	/**
	 * Kept between 0 and 700 by update; draw shows nothing while it is 0.
	 */
	private int smUpsaleScreenTimer;
	
	public UpsaleScreen() {
	}

	public static void updateTexts() {

    }

	public void init(int event_ID_ok, int event_ID_back) {
		
		sm_closeDelay = CLOSE_DELAY;

		setUpsaleScreenTimer(0);
		setUpsaleScreenOn(false);
		
		new MenusButton();
		int OKXBorder = 30;
		int OKYBorder = 10;

		// Only a render width of exactly 854 widens the side border from 30 to 40.
		if(GLRenderer._width == 854){
			OKXBorder = 40;
		}
		
		// Both widths add 30 to the label width. The upsell width is measured from the text it
		// shows.
		int okTextWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int addWidth = 30;

		MenusButton gohomeButton = new MenusButton();
		gohomeButton.setGraphics(ResourceManager.getAnimation(92));
		gohomeButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		gohomeButton.setText(Toolkit.getText(161));
		gohomeButton.setEvent(event_ID_back);
		gohomeButton.setWidth(okTextWidth + addWidth );
		int BUTTON_HEIGHT = 28;
		gohomeButton.setHeight(BUTTON_HEIGHT);
		gohomeButton.setTextAlignment(33);
		gohomeButton.setButtonAlignment(36);
		gohomeButton.setTextYBorder(5);
		gohomeButton.setX(OKXBorder );
		gohomeButton.setY(Toolkit.getScreenHeight()-OKYBorder);
		addComponent(gohomeButton);

		okTextWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(Toolkit.getSelectedLanguageIndex() == 3 ? 152 : 151));
		MenusButton upsellButton = new MenusButton();
		upsellButton.setGraphics(ResourceManager.getAnimation(92));
		upsellButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		
		if(Toolkit.getSelectedLanguageIndex() == 3){
			upsellButton.setText(Toolkit.getText(152));
		} else{
			upsellButton.setText(Toolkit.getText(151));
		}
		
		upsellButton.setEvent(event_ID_ok);
		upsellButton.setWidth(okTextWidth + addWidth);
		upsellButton.setHeight(BUTTON_HEIGHT);
		
		upsellButton.setTextAlignment(33);
		upsellButton.setButtonAlignment(40);
		upsellButton.setTextYBorder(5);
		// Mirrors the back button, taking the same border from the right edge of the screen
		// instead of the left.
		upsellButton.setX(Toolkit.getScreenWidth() - OKXBorder );
		upsellButton.setY(Toolkit.getScreenHeight()-OKYBorder );
		addComponent(upsellButton);
		
		updateTexts();
	}





	public void draw(GraphicsGL g) {
		if(getUpsaleScreenTimer() > 0){

			int height = GLRenderer._height;
			int width = GLRenderer._width;
			SpriteObject anim = ResourceManager.getAnimation(88);
			GameEngine.drawMenuOverlay(g);
			if(isUpsaleScreenOn()){
				anim.setAnimationFrame(0);
				anim.setElapsedTime(getUpsaleScreenTimer());
			}else{
				anim.setElapsedTime(getUpsaleScreenTimer());
			}
			
			CollisionBox box = anim.getCollisionBox(0);
			int y = box.getY();
			
			setY(y);
			y = 0 - GLRenderer.scaleToCurrentHeight(y);
			
			int bgWidth = GLRenderer.scaleToCurrentHeight(480);
			// Centres the background horizontally. For example, a scaled width of 720 on a
			// 1280-wide screen gives x = 280.
			int x = (GLRenderer._width-bgWidth)>>1;
			DC3DTexture t = iWrapper.getUpsellBackground(Toolkit.getSelectedLanguageIndex());
			float bgUOffset=t.getWidth()/t.getPaddedWidth();
			float bgVOffset=t.getHeight()/t.getPaddedHeight();
			g.drawImage(t.getTextureId(),x, y, bgWidth, GLRenderer.scaleToCurrentHeight(320),0 ,0 , bgUOffset, bgVOffset);
			
			super.draw(g, true);
		}
	}

	@Override
	public int update(int elapsedTime) {
	    if(isUpsaleScreenOn()){
	    	// Rises by the elapsed time while on and is capped at 700, so 650 plus 100 gives 700.
	    	// While off it falls and stops at 0.
	    	setUpsaleScreenTimer(Math.min(700, getUpsaleScreenTimer()+elapsedTime));
	    }else{
	    	setUpsaleScreenTimer(Math.max(0, getUpsaleScreenTimer()-elapsedTime));
	    }
		int event = -1;
		// Buttons are updated and produce events only while the screen is on; otherwise -1 is
		// returned. The delay can pass 3000 by up to one step's elapsed time, which still counts
		// as expired.
		if (isUpsaleScreenOn()) {
			event = super.update(elapsedTime);
		}
		else{
			if(sm_closeDelay < CLOSE_DELAY)
				sm_closeDelay = sm_closeDelay + elapsedTime;
		}
			
		
		
		return event;
	}

    @Override
    public void pointerEvent(int  x_pos, int y_pos, int eventType) {
        super.pointerEvent(x_pos, y_pos, eventType);
    }

	

	public void setUpsaleScreenTimer(int smUpsaleScreenTimer) {
		this.smUpsaleScreenTimer = smUpsaleScreenTimer;
	}

	public int getUpsaleScreenTimer() {
		return smUpsaleScreenTimer;
	}

	public void setUpsaleScreenOn(boolean smUpsaleScreenOn) {
		this.smUpsaleScreenOn = smUpsaleScreenOn;
	}

	public boolean isUpsaleScreenOn() {
		return smUpsaleScreenOn;
	}
	
	/**
	 * True only while off with the delay at 3000 or more. It therefore stays false for the first
	 * 3000 of elapsed time after close.
	 */
	public boolean isUpsaleDisabled(){
		return !smUpsaleScreenOn && (sm_closeDelay > CLOSE_DELAY-1);
	}
	
	/**
	 * Restarting the timer at 0 makes the panel ramp in from the start on every open, even if it
	 * was still ramping out.
	 */
	public void open(){
		smUpsaleScreenOn = true;
		smUpsaleScreenTimer = 0;
	}
	/**
	 * The timer is left as it is, so update ramps it down and draw keeps showing the panel until
	 * it reaches 0.
	 */
	public void close(){
		sm_closeDelay = 0;
		smUpsaleScreenOn = false;
	}
	@Override
	public void reset(){
		// Unlike close, this sets the delay straight to 3000 and the timer to 0, so
		// isUpsaleDisabled is true and nothing is drawn at once.
		sm_closeDelay = 3000;
		smUpsaleScreenOn = false;
		smUpsaleScreenTimer = 0;
	}
}
