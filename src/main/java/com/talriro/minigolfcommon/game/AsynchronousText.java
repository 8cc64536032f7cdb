package com.talriro.minigolfcommon.game;

/**
 *
 * OPT: Draws texts only when they are active
 *
 */
public class AsynchronousText {

    private static final int TEXT_MARGIN = 12;
    private static final int MAX_CHAR_COUNT = 80;

    // if we have in game texts that we should show
    private MenusTextField mInGameTexts = null;
    // decide how long should we show them
    private int smInGameTextStartTime;
    private int smInGameTextEndTime;
    private int smInGameTextTime;

    AsynchronousText() {
        mInGameTexts = new MenusTextField(MAX_CHAR_COUNT);
    	mInGameTexts.setWidth((Toolkit.getScreenWidth() - TEXT_MARGIN * 2));
    	mInGameTexts.setAlignment(17);
    }


    public void disableText() {
        smInGameTextTime = 0;
        smInGameTextEndTime = 0;
    }
    
    public void updateText(int dt) {
        if (smInGameTextTime < smInGameTextEndTime) {
            smInGameTextTime += dt;
        }
    }
    
    public void drawText(GraphicsGL g) {
        
        // draw the in game text if there is one
        if ((smInGameTextTime > smInGameTextStartTime) && (smInGameTextTime < smInGameTextEndTime)) {
            int totalDt = (smInGameTextTime - smInGameTextStartTime);
            float fadeTime = 200.0f;

            float alpha = 1.0f;
            if (totalDt < fadeTime) {
                alpha = 1.0f * totalDt / fadeTime;
            }

            g.setAlpha(alpha);
            mInGameTexts.draw(g, true);
        }
    }


    /**
	 * 
	 * @param text - the text that should be displayed
	 * @param startAt - the time after which the text appears
	 * @param endAt - the time at which the text disappears
	 * @param y - the start position of the top of the text
	 * @param font - the font used to draw the text
	 */
	public void addText(String text, int startAt, int endAt, int y, ImageFont font) {
    	mInGameTexts.setFont(font);
    	mInGameTexts.setText(text);
    	mInGameTexts.setX(TEXT_MARGIN);
    	mInGameTexts.setY(y);
    	
    	// show this text all over again
        smInGameTextTime = 0;
        smInGameTextEndTime = endAt;
        smInGameTextStartTime = startAt;
    }
}
