/*
 * A static, single screen where the player picks the male or female golfer. init places the title
 * and the three buttons using the collision boxes of layout sprite 115, and initializeCharacter
 * loads both meshes and their textures. The host then calls logicUpdate, doDraw and the input
 * forwarders. reset needs initializeCharacter to have run, and logicUpdate and the input
 * forwarders need init.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.engine3D.DC3DTexture;

public class CharacterSelectionScreen {
	
	public static int NO_EVENT = -1;
	public static int EVENT_CHARACTER_SELECTED = 0;
	public static int EVENT_BACK = 1;
	/**
	 * Stays -1 until a character button fires, and reset sets it back to -1.
	 */
	private static int m_selectedCharacterIndex;
	private static int mTitleX;
	private static int mTitleY;
	private static CharacterMesh m_characterMaleMesh;
	private static DC3DTexture m_characterMaleTexture;
	private static CharacterMesh m_characterFemaleMesh;
	private static DC3DTexture m_characterFemaleTexture;
	private static MenusButton smBackButton;
	private static MenusSimpleButton smMaleCharacterButton;
	private static MenusSimpleButton smFemaleCharacterButton;
	/**
	 * The x positions of the male and female buttons, in that order, recorded by init.
	 */
	public static int[] posArray = new int[2];
	
	public static void reset() {
		m_selectedCharacterIndex=-1;
		m_characterMaleMesh.setState(CharacterMesh.STATE_IDLE);
		m_characterFemaleMesh.setState(CharacterMesh.STATE_IDLE);
	}
	
	public static void doDraw(GraphicsGL g)
	{	
		g.setIgnoreAspectRatio(true);
		// The background is stretched to the full screen, then aspect-ratio handling is turned
		// back on for the rest of the drawing.
		ResourceManager.getAnimation(63).draw(g, 0, 0);
		g.setIgnoreAspectRatio(false);
		
		// mTitleX is the horizontal centre of layout box 0, worked out in init.
		DCMinigolf3D.smFontScorecardHeadline.drawString(g,Toolkit.getText(18), mTitleX, mTitleY, 17);
		smMaleCharacterButton.draw(g, true);
		smFemaleCharacterButton.draw(g, true);
		smBackButton.draw(g, true);
	}
	
	
	public static CharacterMesh getCharacter(int genderIndex)
	{
		// Any index other than 0 gives the female mesh.
		return (genderIndex==0) ? m_characterMaleMesh : m_characterFemaleMesh;
	}
	
	
	public static void initializeCharacter()
	{
		// The male character uses resources 01 and texture slot 0; the female uses 02 and slot 1.
		m_characterMaleMesh = new CharacterMesh(0);
  		byte[] bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_01);
  		byte[] bytesBones = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_BONES_01);
  		
  		m_characterMaleTexture = new DC3DTexture();
  		ResourceManager.setTexture(m_characterMaleTexture, 0);
  		
  		m_characterMaleMesh.createFromFile(bytes, bytesBones);
  		m_characterMaleMesh.setTexture(m_characterMaleTexture);
  		
  		
  		m_characterFemaleMesh = new CharacterMesh(1);
  		bytes = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_02);
  		bytesBones = Toolkit.getResourceBytes(ResourceIDs.RID_MESH_CHARACTER_BONES_02);
  		
  		m_characterFemaleTexture = new DC3DTexture();
  		ResourceManager.setTexture(m_characterFemaleTexture, 1);
  		
  		m_characterFemaleMesh.createFromFile(bytes, bytesBones);
  		m_characterFemaleMesh.setTexture(m_characterFemaleTexture);
  		
  		
  		
  		// This must come after createFromFile, because setting the idle state calls
  		// updatePositions, which reads the loaded animation data.
  		m_characterMaleMesh.setState(CharacterMesh.STATE_IDLE);
  		m_characterFemaleMesh.setState(CharacterMesh.STATE_IDLE);
	}
	
	
	public static void init()
	{	
		m_selectedCharacterIndex=-1;
		SpriteObject layout;
		CollisionBox box;
		
		layout = ResourceManager.getAnimation(115);
		box = layout.getCollisionBox(0);
		mTitleX = box.getX() + (box.getWidth() / 2);
		mTitleY = box.getY();
		
		SpriteObject buttonSprite = ResourceManager.getAnimation(92); 
		// The width is the label width plus 30 padding, and the same 30 places the button 30 units
		// above the screen bottom.
		int BUTTON_HEIGHT = 42;
		int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
		int offset = 30;
		MenusButton backButton = new MenusButton();
		backButton.setGraphics(buttonSprite);
		backButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
		backButton.setText(Toolkit.getText(161));
		backButton.setEvent(EVENT_BACK);
		backButton.setWidth(textWidth + offset);
		backButton.setHeight(BUTTON_HEIGHT);
		backButton.setTextAlignment(33);
		backButton.setButtonAlignment(20);
		backButton.setTextYBorder(19);
		backButton.setX(10);
		backButton.setY(Toolkit.getScreenHeight() - offset);
		smBackButton = backButton;
		
		// Layout boxes 1 and 2 place the male and female buttons.
		smMaleCharacterButton = new MenusSimpleButton(ResourceManager.getAnimation(72));
		box = layout.getCollisionBox(1);
		smMaleCharacterButton.setX(box.getX());
		smMaleCharacterButton.setY(box.getY());
		posArray[0] = box.getX();
		
		smFemaleCharacterButton = new MenusSimpleButton(ResourceManager.getAnimation(71));
		box = layout.getCollisionBox(2);
		smFemaleCharacterButton.setX(box.getX());
		smFemaleCharacterButton.setY(box.getY());
		posArray[1] = box.getX();
	}
	
	
	
	public static void updateTexts() {
		// Re-measures label 161 with the same 30 padding as init. It does nothing before init has
		// created the button.
		if (smBackButton != null) {
			int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(Toolkit.getText(161));
			int offset = 30;
			smBackButton.setText(Toolkit.getText(161));
			smBackButton.setWidth(textWidth + offset);
		}
	}
	
	
	public static int logicUpdate(int deltaTime)
	{	
		// All three buttons are updated every frame before any check. The checks then favour the
		// back button, including the device back press, over male, and male over female.
		final int backButtonEvent = smBackButton.update(deltaTime);
		int maleCharacterButtonEvent = smMaleCharacterButton.update(deltaTime);
		int femaleCharacterButtonEvent = smFemaleCharacterButton.update(deltaTime);
		
		if (backButtonEvent == EVENT_BACK || DCMinigolf3D.isBackButtonPressed()) {
			return EVENT_BACK;
		} else if (maleCharacterButtonEvent == EVENT_CHARACTER_SELECTED) {
			m_selectedCharacterIndex=0;
			return (EVENT_CHARACTER_SELECTED);
		} else if (femaleCharacterButtonEvent == EVENT_CHARACTER_SELECTED) {
			m_selectedCharacterIndex=1;
			return (EVENT_CHARACTER_SELECTED);
		}
		return (NO_EVENT);
	}
	
	public static int getSelectedCharacter() {
		return m_selectedCharacterIndex;
	}
	
	
	public static void pointerEventOccurred(int pointerX, int pointerY, int eventType)
	{
		smBackButton.pointerEvent(pointerX, pointerY, eventType);
		smMaleCharacterButton.pointerEvent(pointerX, pointerY, eventType);
		smFemaleCharacterButton.pointerEvent(pointerX, pointerY, eventType);
	}
	
	/**
	 * Key events go only to the character buttons. Back is handled through isBackButtonPressed in
	 * logicUpdate.
	 */
	public static void keyEventOccurred(int aKeyCode, int aEventType)
	{
		smMaleCharacterButton.keyEventOccurred(aKeyCode,aEventType);
		smFemaleCharacterButton.keyEventOccurred(aKeyCode,aEventType);
	}
	
}
