/*
 * Runs the challenge-selection map as one static state machine. init builds the challenge
 * definitions (28, or 2 in the lite build), lays their small cards in a vertical column under
 * theme logos, and creates the back button and the two tutorial boxes. Each frame the host calls
 * logicUpdate, which advances the state (scrolling, opening or closing the big card, unlock and
 * new-score animations, auto-scrolling, tutorials), and then doDraw, which shifts every card by
 * smOffsetY and paints. Key and pointer handlers feed drag scrolling and card taps into the shared
 * fields. init must run before reset, logicUpdate or doDraw, because those use the objects it
 * creates.
 */
package com.talriro.minigolfcommon.game;

import com.talriro.minigolfcommon.MiniGolfBaseActivity;

import lanviLix.util.intVector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Draw and Functions from Select Challenge Screen
 */
public class MapScreen {

    /**
     * Record name read by loadCurrentLevel; nothing in this class writes the record.
     */
    private static final String RS_NAME_IPHONE_MAP = "iPhoneMap";
    /**
     * Values of smCurrentScreenState. The field is set only through changeState, which also zeroes
     * smStateTimer.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_OPENING_CHALLENGE = 1;
    public static final int STATE_CLOSING_CHALLENGE = 2;
    public static final int STATE_CHALLENGE_OPEN = 3;
    public static final int STATE_UNLOCKING_ANIMATION = 4;
    public static final int STATE_NEW_SCORE_ANIMATION = 5;
    public static final int STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK = 6;
    public static final int STATE_INTRO_SCROLLING_TO_TARGET = 7;
    public static final int STATE_FIRST_TIME_TUTORIAL = 8;
    public static final int STATE_ALL_THEMES_DONE_TUTORIAL = 9;
    /**
     * Codes returned by logicUpdate; EVENT_TUTORIAL_BUTTON is also the event given to the unlock
     * tutorial's button and is compared with that textbox's update result.
     */
    public static int NO_EVENT = -1;
    public static int EVENT_GAME_SELECTED = 0;
    public static int EVENT_BACK = 3;
    public static int EVENT_TUTORIAL_BUTTON = 4;
    /**
     * Cards per main theme row; also the starting capacity of the two position vectors.
     */
    private static final int TOTAL_CHALLENGES_PER_SCREEN = 5;
    private static final int NUMBER_OF_MASTER_CHALLENGES = 4;
    private static final int OPENING_CARD_SMALL_TIME = 50;
    /**
     * Length in ms of the big card's opening and closing animation; smOpeningCardTime / 250 gives
     * the open fraction, so 125 ms gives 0.5.
     */
    private static final int OPENING_CARD_TIME = 250;
    /**
     * Start value of smAnimationBordersTimer; drawScrollingBorders turns it into an alpha of 0.75
     * * timer / 500.
     */
    private static final int ANIMATION_BORDER_FADE_TIME = 500;
    /**
     * Cap for smScrollBarTimer; doDraw uses timer / 2000 as the scroll bar alpha.
     */
    private static final int SCROLLBAR_FADE_TIME = 2000;
    /**
     * A card tap opens a challenge only while fewer than 5 pixels have been dragged since the
     * press.
     */
    private static final int MAX_DRAG_OFFSET = 5;
    /**
     * clipOffset lets smOffsetY overshoot the scroll range by up to 50 pixels at either end; the
     * spring in logicUpdate then pulls it back.
     */
    private static final int DRAG_MARGIN = 50;
    /**
     * Stored and returned through its accessors only.
     */
    private static int smCurrentChallengeLevelIndex = 4;
    /**
     * Sizes the star particle pool (4 + 1 = 5 systems) and the unlocked index vector's capacity (4
     * + 2 = 6).
     */
    private static int MAXIMUM_CARDS_UNLOCKED_AT_ONCE = 4;
    /**
     * Milliseconds gathered in the lite build before the upsale screen opens; set back to 0 once
     * it opens.
     */
    private static int sm_upsaleScreenDelayTime = 0;
    private static final int UPSALE_DELAY = 500;
    /**
     * Always 28 slots: indices 0 to 19 are the main challenges and 20 to 27 the bonus ones. The
     * lite build fills only 0 and 1.
     */
    private static Challenge[] smChallenges;
    private static MapChallengeCardBig smChallengeBigCard;
    /**
     * Small cards by challenge index; smChallengeSmallCardsY holds each card's unscrolled Y, to
     * which updateSmallCardsPositions adds smOffsetY before each draw.
     */
    private static MapChallengeCardSmall[] smChallengeSmallCards;
    private static int[] smChallengeSmallCardsY;
    /**
     * Indices whose cards reported an unlock in reset; they pick which cards play the unlock
     * animation and where the post-score auto-scroll goes.
     */
    private static intVector smUnlockedCardIndices;
    /**
     * Index of the card with a new highscore, or -1 when there is none.
     */
    private static int smNewHighscoreCardIdx;
    /**
     * Each card's position as laid out by initializeChallenges, copied once there.
     */
    static Vector<Integer> mapChallengeCardSmallposX;
    static Vector<Integer> mapChallengeCardSmallposY;
    /**
     * Scroll bar visibility in ms: raised while scrolling, lowered when still, drawn only while
     * above 0.
     */
    private static int smScrollBarTimer;

    /**
     * Zeroing smStateTimer makes the timed exits (1200 ms unlock, 1700 ms new score) count from
     * the moment a state is entered.
     */
    private static void changeState(int iNewState) {
        smCurrentScreenState = iNewState;
        smStateTimer = 0;
    }

    public static void setCurrentChallengeLevelIndex(int iIndex) {
        smCurrentChallengeLevelIndex = iIndex;
    }

    public static int getCurrentChallengeLevelIndex() {
        return smCurrentChallengeLevelIndex;
    }

    public static int getCurrentChallengeIndex() {
        return smCurrentChallenge;
    }
    private static MenusButton smBackButton;
    /**
     * Index into smChallenges of the chosen challenge; set by taps, setCurrentLevel and
     * loadCurrentLevel, and reset raises a negative value to 0.
     */
    private static int smCurrentChallenge;
    private static int smCurrentScreenState;
    /**
     * Milliseconds spent in the opening or closing state; zeroed whenever one of those states is
     * entered.
     */
    private static int smOpeningCardTime;
    private static int smTotalScore;

    /**
     * Adds the first 20 entries, skipping any value of -1 or less, so {3, -1, 5, 0, ...} gives 8.
     * The array needs at least 20 entries.
     */
    public static void setScore(int[] scores) {
        smTotalScore = 0;
        for (int i = 0; i < 20; i++) {

            if (scores[i] <= -1) {
                continue;
            }
            smTotalScore += scores[i];
        }
    }

    /**
     * Only sets a flag; logicUpdate opens the upsale screen later according to the build.
     */
    public static void displayUpsale(boolean display) {
        sm_displayUpsaleScreen = display;
    }
    /**
     * Sum of absolute movement since the last press; compared with MAX_DRAG_OFFSET to tell a tap
     * from a drag.
     */
    private static int smDraggedPixels;
    /**
     * Vertical scroll of the whole map: 0 shows the top, and it runs down to smMinOffset, which is
     * negative, with DRAG_MARGIN of overshoot.
     */
    private static float smOffsetY;
    /**
     * Last movement step times 2.5; once dragging stops it keeps the list moving and decays by 0.9
     * every 11 ms.
     */
    private static float sm_pointerSpeed;
    private static int sm_draggingTime;
    private static int smCardsHeight;
    private static int smOffsetBetweenCards;
    /**
     * Milliseconds since the last changeState, increased at the start of every logicUpdate.
     */
    private static int smStateTimer;
    /**
     * Offset that the auto-scroll states ease smOffsetY toward.
     */
    private static float smAutoScrollingTarget;
    private static boolean sm_isDragging;
    private static int smPointerOldY;
    /**
     * Once true, the unlock animation returns straight to the normal state without checking for
     * the all-themes tutorial.
     */
    public static boolean smAllThemesDoneTutorialSeen;
    private static MenusTextbox smTutorialTextbox;
    public static boolean smFirstTimeTutorialSeen;
    private static TutorialTextBox smFirstTimeTutorialTextbox;
    /**
     * Scroll limits: the top is 0 and the bottom is the negative smMinOffset, both set in
     * initializeChallenges.
     */
    private static int smMaxOffset;
    private static int smMinOffset;
    private static boolean sm_displayUpsaleScreen;
    /**
     * Milliseconds below one 11 ms step, carried to the next frame so the speed decay does not
     * depend on frame length.
     */
    private static int _accumulatedDeltaTime;

    /**
     * Cubic ease in and out with t = elapsed, b = start, c = change and d = duration. The first
     * half is b + c/2 * (t/(d/2))^3. At t = d/2 it gives b + c/2, and at t = d it gives b + c.
     */
    public static float cubicEasyInOut(float t, float b, float c, float d) {
        t /= d / 2.0f;
        if (t < 1.0f) {
            return c / 2.0f * t * t * t + b;
        }
        t -= 2.0f;
        return c / 2.0f * (t * t * t + 2.0f) + b;
    }

    /**
     * Gives b + c * (t/d)^3, so at half the duration it has covered only c/8.
     */
    public static float cubicEaseIn(float t, float b, float c, float d) {
        t /= d;
        return (c * t * t * t + b);
    }

    /**
     * Gives b + c * ((t/d - 1)^3 + 1), so at half the duration it has already covered 7c/8.
     */
    public static float cubicEaseOut(float t, float b, float c, float d) {
        t = t / d - 1.0f;
        return (c * (t * t * t + 1) + b);
    }

    /**
     * Picks the state to show when the map is entered. If the first-time tutorial has not been
     * seen, the map starts partway down and auto-scrolls back. Otherwise each card's reported
     * change is collected, and a new highscore jumps the view to that card and starts its
     * animation.
     */
    public static void reset() {
        
        int iState = STATE_NORMAL;
        // Cleared first so unlocks from an earlier visit are not replayed; the loop adds each
        // index at most once.
        smUnlockedCardIndices.removeAllElements();
        smNewHighscoreCardIdx = -1;
        smAnimationBordersTimer = 0;
        if (!smFirstTimeTutorialSeen) {
            if (Statics.IPHONE_LITE_VERSION) {
                smOffsetY = 0;
            } else {
                // Starts two thirds of the way down the list; with smMinOffset = -1200 the intro
                // starts at -800.
                smOffsetY = 4.0f * smMinOffset / 6.0f;
            }
            // The intro eases toward whatever smAutoScrollingTarget holds, which is 0 after
            // resetScrollingOffset.
            iState = STATE_INTRO_SCROLLING_TO_TARGET;
            smAnimationBordersTimer = ANIMATION_BORDER_FADE_TIME;
        } else {
            int TOTAL_SIZE = 28;
            if (Statics.IPHONE_LITE_VERSION) {
                TOTAL_SIZE = 2;
            }
            for (int i = 0; i < TOTAL_SIZE; ++i) {
                int iEvent = smChallengeSmallCards[i].getStateChange();
                // 2: card got unlocked, 1: card got a new highscore
                if (iEvent == 2) {
                    smUnlockedCardIndices.addElement(i);
                }
                if (iEvent == 1) {
                    // If several cards report a new highscore, the highest index wins.
                    smNewHighscoreCardIdx = i;
                }
            }
        }
        // Only the tutorial-seen branch can set the index, since it was set to -1 above. A card
        // whose base Y is 600 gives an offset of -550, which puts it 50 pixels below the top.
        if (smNewHighscoreCardIdx >= 0) {
            iState = STATE_NEW_SCORE_ANIMATION;
            smAnimationBordersTimer = ANIMATION_BORDER_FADE_TIME;
            smOffsetY = -(smChallengeSmallCardsY[smNewHighscoreCardIdx] - 50);
        }

        changeState(iState);
        // Hides the scroll bar on entry.
        smScrollBarTimer = 0;


        if (smCurrentChallenge < 0) {
            smCurrentChallenge = 0;
        }
        // Both boxes start inactive; the intro auto-scroll opens the first-time box when it
        // arrives.
        smTutorialTextbox.setActive(false);
        smFirstTimeTutorialTextbox.setActive(false);
    }

    public static Challenge getSelectedChallenge() {
        return smChallenges[smCurrentChallenge];
    }

    /**
     * The record holds the challenge index as a 4-byte big-endian int read by DataInputStream. A
     * missing record, or one too short to read (an IOException), leaves smCurrentChallenge as it
     * was, and the stack trace is printed only in debug builds.
     */
    public static void loadCurrentLevel() {
        byte[] RSdata = Toolkit.readRecord(RS_NAME_IPHONE_MAP);
        if (RSdata == null) {
            return;
        }
        try {
            ByteArrayInputStream bytestream = new ByteArrayInputStream(RSdata);
            DataInputStream stream = new DataInputStream(bytestream);
            smCurrentChallenge = stream.readInt();
        } catch (IOException e) {
            if (Debugger.DEBUG) {
                e.printStackTrace();
            }
        }
    }
    private static int[] smChallengeLogosY;
    private static ParticleSystem2DStars[] smStarParticles;

    /**
     * Re-reads the button and card texts, then rebuilds both tutorial boxes. The boxes become new
     * objects, so this replaces the ones held in smTutorialTextbox and smFirstTimeTutorialTextbox.
     * The null checks let it run before init has created the button, big card and cards.
     */
    public static void updateTexts() {

        if (smBackButton != null) {
            smBackButton.setText(Toolkit.getText(161));
        }
        if (smChallengeBigCard != null) {
            smChallengeBigCard.updateTexts();
        }
        int TOTAL_SIZE = 28;
        if (Statics.IPHONE_LITE_VERSION) {
            TOTAL_SIZE = 2;
        }
        if (smChallengeSmallCards != null) {
            for (int i = 0; i < TOTAL_SIZE; ++i) {
                smChallengeSmallCards[i].updateTexts();
            }
        }

        makeUnlockTutorialTextBox();
        makeFirstTimeTutorialTextBox();
    }

    /**
     * Paints back to front: the background stretched without aspect ratio, the cards and logos,
     * the back button, the fading scroll bar, the big card, the star particles, then the tutorial
     * boxes on top.
     */
    public static void doDraw(GraphicsGL g) {
        g.setUseSourceAlpha(false);
        g.setIgnoreAspectRatio(true);
        ResourceManager.getAnimation(63).draw(g, 0, 0);
        g.setIgnoreAspectRatio(false);
        // Must come before drawing the cards so they use this frame's smOffsetY.
        updateSmallCardsPositions();
        drawChallengeCards(g); //Draw cards

        switch (smCurrentScreenState) {
            case STATE_NORMAL:
            case STATE_OPENING_CHALLENGE:
            case STATE_CLOSING_CHALLENGE:
            case STATE_CHALLENGE_OPEN:
            case STATE_FIRST_TIME_TUTORIAL:
                // The second argument is true only in the normal and first-time tutorial states.
                smBackButton.draw(g, smCurrentScreenState == STATE_NORMAL || smCurrentScreenState == STATE_FIRST_TIME_TUTORIAL);
                break;
        }

        if (smScrollBarTimer > 0) {
            g.setUseSourceAlpha(true);
            float fOldAlpha = g.getAlpha();
            // A timer of 1000 ms gives alpha 0.5.
            float fA = 1.0f * smScrollBarTimer / SCROLLBAR_FADE_TIME;
            g.setAlpha(fA);
            SpriteObject spriteScrollBar = ResourceManager.getAnimation(117);
            SpriteObject spriteHandle = ResourceManager.getAnimation(118);
            spriteScrollBar.draw(g, 0, 0);

            CollisionBox barCB = spriteScrollBar.getCollisionBox(0);
            int iHeight = spriteHandle.getHeight();
            // The handle travels the bar's height minus its own; the offset maps linearly onto
            // that path, so with smOffsetY = -600, smMinOffset = -1200 and a path of 200 the
            // handle sits 100 pixels down.
            int iPath = barCB.getHeight() - iHeight;
            int x = barCB.getX() + (barCB.getWidth() >> 1);
            float fOffsetDelta = smOffsetY * iPath / smMinOffset;
            int y = barCB.getY() + ((int) fOffsetDelta) + (iHeight / 2);

            if (!Statics.IPHONE_LITE_VERSION) {
                int drawX = GLRenderer.scaleToCurrentWidth(x);
                // Scales to the device size and flips Y, so the handle is measured from the bottom
                // of the GL surface.
                int drawY = GLRenderer._height - GLRenderer.scaleToCurrentHeight(y);
                spriteHandle.drawScaled(g, drawX, drawY, GLRenderer.getDeviceScaleFactor(), GLRenderer.getDeviceScaleFactor());
            }
            g.setAlpha(fOldAlpha);
            g.setUseSourceAlpha(false);
        }
        switch (smCurrentScreenState) {
            case STATE_OPENING_CHALLENGE: {
                float fT = 1.0f * smOpeningCardTime / OPENING_CARD_TIME;
                smChallengeBigCard.setOpenPercentage(fT);
                smChallengeBigCard.doDraw(g);
            }
            break;
            case STATE_CLOSING_CHALLENGE: {
                // Runs the open fraction backwards, so 50 ms into closing gives 1 - 0.2 = 0.8.
                float fT = 1.0f * smOpeningCardTime / OPENING_CARD_TIME;
                fT = 1.0f - fT;
                smChallengeBigCard.setOpenPercentage(fT);
                smChallengeBigCard.doDraw(g);

            }
            break;
            case STATE_CHALLENGE_OPEN:
                smChallengeBigCard.setOpenPercentage(1.0f);
                smChallengeBigCard.doDraw(g);
                break;
        }

        drawStarParticles(g);

        if (smFirstTimeTutorialTextbox.isActive()) {
            smFirstTimeTutorialTextbox.draw(g, true);
        }
        g.setUseSourceAlpha(true);
        if (smTutorialTextbox.isActive()) {
            smTutorialTextbox.draw(g, true);
        }
    }
  
    /**
     * Draws the theme logos centred across the screen at their stored Y plus the scroll, then
     * every card. The unlock flag is set only for listed cards in the three animation states, and
     * the highscore flag only for the highscore card in the new-score state.
     */
    private static void drawChallengeCards(GraphicsGL g) {
        float scaleFactor = GLRenderer.getDeviceScaleFactor();
        SpriteObject logos = ResourceManager.getAnimation(61);
        int NUM_THEMES = 6;
        if (Statics.IPHONE_LITE_VERSION) {
            NUM_THEMES = 2;
        }
        for (int t = 0; t < NUM_THEMES; t++) {
            logos.setAnimationFrame(t);
            int x = Toolkit.getScreenWidth() >> 1;
            int y = smChallengeLogosY[t];
            logos.drawScaled(g, x, (int) smOffsetY + y, scaleFactor, scaleFactor);
        }

        int TOTAL_SIZE = 28;
        if (Statics.IPHONE_LITE_VERSION) {
            TOTAL_SIZE = 2;
        }
        for (int i = 0; i < TOTAL_SIZE; ++i) {
            boolean bAnim = false;
            if (smCurrentScreenState == STATE_UNLOCKING_ANIMATION || smCurrentScreenState == STATE_NEW_SCORE_ANIMATION || smCurrentScreenState == STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK) {
                bAnim = smUnlockedCardIndices.contains(i);
            }
            boolean bNewHighscoreAnim = false;
            if (smCurrentScreenState == STATE_NEW_SCORE_ANIMATION) {
                bNewHighscoreAnim = smNewHighscoreCardIdx == i;
            }
            smChallengeSmallCards[i].doDraw(g, bNewHighscoreAnim, bAnim);
        }
    }

    /**
     * Builds every Challenge, creates the small cards with their rotations, and lays out logos and
     * cards top to bottom with a running Y cursor. It then sets the scroll limit from the cursor's
     * final value. Each Challenge gets an indexes array and a pars array of the same length; the
     * last argument is true only for entries 20 to 27.
     */
    private static void initializeChallenges() {
     
        // initialize challenges
        smChallenges = new Challenge[28];

        int[] levelsIndexes = new int[3];
        levelsIndexes[0] = 0;
        mapChallengeCardSmallposX = new Vector<Integer>(TOTAL_CHALLENGES_PER_SCREEN);
        mapChallengeCardSmallposY = new Vector<Integer>(TOTAL_CHALLENGES_PER_SCREEN);

        if (Statics.IPHONE_LITE_VERSION) {
            int[] challengesIndexes = new int[]{0, 21, 23};
            int[] challengesPars = new int[]{2, 4, 4};
            smChallenges[0] = new Challenge(0, 0, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{40};
            challengesPars = new int[]{5};
            smChallenges[1] = new Challenge(1, 2, 5, challengesIndexes, challengesPars, null, false);

        } else {

            int[] challengesIndexes = new int[]{0, 1, 2};
            int[] challengesPars = new int[]{2, 4, 4};
            smChallenges[0] = new Challenge(0, 0, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{3, 4, 5, 6};
            challengesPars = new int[]{2, 2, 2, 3};
            smChallenges[1] = new Challenge(1, 0, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{7, 8, 9, 10, 11};
            challengesPars = new int[]{1, 1, 1, 1, 1};
            smChallenges[2] = new Challenge(2, 5, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{12, 13, 14, 15, 16, 17};
            challengesPars = new int[]{2, 4, 3, 4, 3, 5};
            smChallenges[3] = new Challenge(1, 5, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{18, 19, 21, 22, 23, 20};
            challengesPars = new int[]{2, 4, 4, 3, 4, 4};
            smChallenges[4] = new Challenge(0, 10, 5, challengesIndexes, challengesPars, null, false);


            challengesIndexes = new int[]{25, 26, 27, 28, 29};
            challengesPars = new int[]{15, 25, 20, 20, 20};
            smChallenges[5] = new Challenge(3, 15, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{30, 31, 32, 33};
            challengesPars = new int[]{4, 6, 5, 5};
            smChallenges[6] = new Challenge(0, 20, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{36, 35, 37, 38, 34};
            challengesPars = new int[]{5, 6, 6, 4, 8};
            smChallenges[7] = new Challenge(0, 25, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{39, 40, 41, 42, 43, 44};
            challengesPars = new int[]{6, 5, 5, 5, 8, 6};
            smChallenges[8] = new Challenge(1, 30, 5, challengesIndexes, challengesPars, null, false);
            challengesIndexes = new int[]{45, 46, 47, 48, 49};
            challengesPars = new int[]{25, 25, 30, 20, 20};
            smChallenges[9] = new Challenge(3, 35, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{50, 51, 52, 53, 54};
            challengesPars = new int[]{1, 1, 1, 1, 1};
            smChallenges[10] = new Challenge(2, 40, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{55, 57, 56};
            challengesPars = new int[]{6, 7, 7};
            smChallenges[11] = new Challenge(0, 45, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{61, 59, 60, 58, 62};
            challengesPars = new int[]{6, 6, 6, 6, 8};
            smChallenges[12] = new Challenge(0, 50, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{63, 64, 65, 66, 67, 68, 69};
            challengesPars = new int[]{4, 6, 6, 7, 6, 6, 7};
            smChallenges[13] = new Challenge(0, 55, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{70, 71, 72, 73, 74};
            challengesPars = new int[]{25, 25, 30, 20, 20};
            smChallenges[14] = new Challenge(3, 60, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{75, 76, 77, 78, 79};
            challengesPars = new int[]{5, 8, 5, 8, 5};
            smChallenges[15] = new Challenge(0, 65, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{80, 81, 82, 83};
            challengesPars = new int[]{5, 6, 7, 7};
            smChallenges[16] = new Challenge(0, 70, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{84, 85, 86, 88, 87};
            challengesPars = new int[]{1, 1, 1, 1, 1};
            smChallenges[17] = new Challenge(2, 75, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{89, 90, 91, 92, 93, 94};
            challengesPars = new int[]{4, 5, 6, 6, 5, 7};
            smChallenges[18] = new Challenge(1, 80, 5, challengesIndexes, challengesPars, null, false);

            challengesIndexes = new int[]{95, 96, 97, 98, 99};
            challengesPars = new int[]{20, 25, 30, 30, 20};
            smChallenges[19] = new Challenge(3, 85, 5, challengesIndexes, challengesPars, null, false);

            // bonus challenges
            challengesIndexes = new int[]{55, 57, 56};
            challengesPars = new int[]{4, 5, 5};
            smChallenges[20] = new Challenge(0, 0, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{3, 4, 5, 6};
            challengesPars = new int[]{1, 2, 2, 3};
            smChallenges[21] = new Challenge(1, 0, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{75, 76, 77, 78, 79};
            challengesPars = new int[]{4, 7, 4, 7, 4};
            smChallenges[22] = new Challenge(0, 0, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{61, 59, 60, 58, 62};
            challengesPars = new int[]{5, 5, 5, 5, 7};
            smChallenges[23] = new Challenge(0, 0, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{80, 81, 82, 83};
            challengesPars = new int[]{3, 5, 6, 6};
            smChallenges[24] = new Challenge(0, 4, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{30, 31, 32, 33};
            challengesPars = new int[]{2, 4, 4, 4};
            smChallenges[25] = new Challenge(0, 4, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{12, 13, 14, 15, 16, 17};
            challengesPars = new int[]{2, 4, 3, 3, 3, 5};
            smChallenges[26] = new Challenge(1, 4, 1, challengesIndexes, challengesPars, null, true);

            challengesIndexes = new int[]{36, 35, 37, 38, 34};
            challengesPars = new int[]{4, 5, 5, 3, 7};
            smChallenges[27] = new Challenge(0, 4, 1, challengesIndexes, challengesPars, null, true);
        }

        // Arrays are always sized for 28 cards, even though the lite build fills only two.
        smChallengeSmallCards = new MapChallengeCardSmall[28];
        smChallengeSmallCardsY = new int[28];
        smChallengeLogosY = new int[6];
        SpriteObject small = ResourceManager.getAnimation(95);
        CollisionBox cb0 = small.getCollisionBox(0);
        // Vertical gap used between logos and card rows: the first card box's Y plus 10.
        final int offsetSmall = cb0.getY() + 10;
        CollisionBox cbC = small.getCollisionBox(4);
        CollisionBox cbBonus = small.getCollisionBox(3);
        // Height of a full main row (the bottom of box 4) and of a bonus row (the bottom of box
        // 3), used to step the cursor past each row.
        int allCardsHeight = cbC.getY() + cbC.getHeight();
        int allBonusCardsHeight = cbBonus.getY() + cbBonus.getHeight();
        // One tilt per card index; the 28 values repeat a five-value pattern for the main cards
        // and a four-value one for the bonus cards.
        float[] CHALLENGE_CARD_ROTATIONS = new float[]{
            -5,
            4,
            7,
            0,
            -7,
            -5,
            4,
            7,
            0,
            -7,
            -5,
            4,
            7,
            0,
            -7,
            -5,
            4,
            7,
            0,
            -7,
            -5,
            4,
            7,
            0,
            -5,
            4,
            7,
            0
        };
        // Layout cursor, starting 20 pixels from the top of the content.
        int y = 20;
        SpriteObject logos = ResourceManager.getAnimation(61);
        // Main layout: 4 themes of 5 cards, filling indices 0 to 19; the lite build uses 2 themes
        // of 1 card and a row height of just one card box.
        int NUM_THEMES = 4;
        int CARDS_PER_PAGE = TOTAL_CHALLENGES_PER_SCREEN;
        if (Statics.IPHONE_LITE_VERSION) {
            NUM_THEMES = 2;
            CARDS_PER_PAGE = 1;
            allCardsHeight = cbC.getHeight();
        }
        for (int t = 0; t < NUM_THEMES; t++) {
            logos.setAnimationFrame(t);
            CollisionBox logoCB = logos.getCollisionBox(0);
            // Places each logo so that the top of its collision box lands on the cursor.
            smChallengeLogosY[t] = y - logoCB.getY();
            y += logoCB.getHeight() + offsetSmall;
            for (int i = 0; i < CARDS_PER_PAGE; ++i) {
                CollisionBox cb = small.getCollisionBox(i);
                // Theme 2, slot 3 gives index 2 * 5 + 3 = 13.
                int idx = t * CARDS_PER_PAGE + i;
                smChallengeSmallCards[idx] = new MapChallengeCardSmall(idx, smChallenges[idx], false, -1, CHALLENGE_CARD_ROTATIONS[idx], false);
                int x = cb.getX();
                int realy = y + cb.getY();
                if (Statics.IPHONE_LITE_VERSION) {
                    // The lite build centres its single card horizontally and ignores the box's X.
                    smChallengeSmallCards[idx].setPosition((Toolkit.getScreenWidth() >> 1) - (cb.getWidth() >> 1), realy);
                } else {
                    smChallengeSmallCards[idx].setPosition(x, realy);
                }
                smChallengeSmallCardsY[idx] = smChallengeSmallCards[idx].getY();

            }
            y += allCardsHeight + offsetSmall;
        }
        if (!Statics.IPHONE_LITE_VERSION) {
            // two bonus themes with four cards each, stored after the 20 main challenges
            for (int t = NUM_THEMES; t < NUM_THEMES + 2; t++) {
                int bt = t - NUM_THEMES;
                CollisionBox logoCB = logos.getCollisionBox(0);
                smChallengeLogosY[t] = y - logoCB.getY();
                y += logoCB.getHeight() + offsetSmall;
                for (int i = 0; i < 4; ++i) {
                    CollisionBox cb = small.getCollisionBox(i);
                    // Bonus cards follow the 20 main ones: bonus theme 1, slot 2 gives 1 * 4 + 20
                    // + 2 = 26.
                    int idx = bt * 4 + 20 + i;
                    smChallengeSmallCards[idx] = new MapChallengeCardSmall(idx, smChallenges[idx], false, -1, CHALLENGE_CARD_ROTATIONS[idx], true);
                    int x = cb.getX();
                    int realy = y + cb.getY();
                    smChallengeSmallCards[idx].setPosition(x, realy);
                    smChallengeSmallCardsY[idx] = smChallengeSmallCards[idx].getY();
                }
                y += allBonusCardsHeight + offsetSmall;
            }
        }

        int art = 28;
        if (Statics.IPHONE_LITE_VERSION) {
            art = 2;
        }
        // Copies each card's initial X and Y into the shared position vectors.
        for (int i = 0; i < art; ++i) {
            if (art > mapChallengeCardSmallposX.size()) {
                mapChallengeCardSmallposX.addElement(smChallengeSmallCards[i].getX());
                mapChallengeCardSmallposY.addElement(smChallengeSmallCards[i].getY());
            }
        }

        CollisionBox cbEmpty = small.getCollisionBox(2);
        smMaxOffset = 0;
        // The lowest scroll offset is the negative content height, corrected by one row, one logo
        // and one gap. The lite build instead scrolls just far enough to show the end: content
        // 1400 high on a 480-high screen gives -920.
        smMinOffset = -y + allCardsHeight - logos.getHeight() - offsetSmall;
        if (Statics.IPHONE_LITE_VERSION) {
            smMinOffset = -(y - Toolkit.getScreenHeight());
        }
        // Spacing between rows, measured from the bottom of box 0 to the top of box 2.
        smOffsetBetweenCards = cbEmpty.getY() - (cb0.getY() + cb0.getHeight());
        smCardsHeight = cb0.getHeight();
    }

    /**
     * Recomputes each card's score and locked flag. challengesFinished adds the non-negative
     * scores of the main challenges, and a main card unlocks once its required points are no more
     * than that sum. Bonus cards also need every main score at or above 1, and their required
     * points at or below the bonus total. That bonus total includes negative scores. Star
     * particles are stopped first.
     */
    public static void updateSmallCards() {
        int TOTAL_LEVELS = 20;
        int challengesFinished = 0;
        if (Statics.IPHONE_LITE_VERSION) {
            TOTAL_LEVELS = 2;
        }
        for (int i = 0; i < TOTAL_LEVELS; ++i) {
            challengesFinished += Math.max(0, DCMinigolf3D.getScores()[i]);
        }
        int subTotal = 0;
        for (int i = 0; i < TOTAL_LEVELS; ++i) {
            subTotal += DCMinigolf3D.getScores()[i];
        }
        int bonuscoins = 0;
        boolean bAllChallengesPassed = true;
        // The lite build skips this block, so bAllChallengesPassed stays true there, and its two
        // challenges are not bonus ones.
        if (!Statics.IPHONE_LITE_VERSION) {
            TOTAL_LEVELS = 28;
            for (int i = 20; i < TOTAL_LEVELS; ++i) {
                bonuscoins += DCMinigolf3D.getScores()[i];
            }
            for (int i = 0; i < 20; i++) {
                if (DCMinigolf3D.getScores()[i] < 1) {
                    bAllChallengesPassed = false;
                    break;
                }
            }
        }
        TOTAL_LEVELS = 28;
        if (Statics.IPHONE_LITE_VERSION) {
            TOTAL_LEVELS = 2;
        }
        stopStarParticles();
        for (int i = 0; i < TOTAL_LEVELS; ++i) {
            boolean requirement = true;
            if (smChallenges[i].getIsBonus()) {
                requirement = smChallenges[i].getRequiredPoints() <= bonuscoins && bAllChallengesPassed;
                // Passes the card's score and whether it stays locked. For example, required 10
                // with a main total of 12 unlocks it.
                smChallengeSmallCards[i].updatePoints(DCMinigolf3D.getScores()[i], !requirement);
            } else {
                requirement = (smChallenges[i].getRequiredPoints() <= challengesFinished);
                smChallengeSmallCards[i].updatePoints(DCMinigolf3D.getScores()[i], !requirement);
            }
        }
    }

    /**
     * Initialize MapScreen state and models!
     */
    public static void init() {

        // Order matters. The particle pool must exist before updateSmallCards calls
        // stopStarParticles. MapChallengeCardSmall.init runs before any card is built.
        // initializeChallenges must fill smChallenges and the cards before updateSmallCards reads
        // them.
        smChallengeBigCard = new MapChallengeCardBig();
        // Capacity of 6 indices and a pool of 5 particle systems, both derived from
        // MAXIMUM_CARDS_UNLOCKED_AT_ONCE.
        smUnlockedCardIndices = new intVector(MAXIMUM_CARDS_UNLOCKED_AT_ONCE + 2);
        smStarParticles = new ParticleSystem2DStars[MAXIMUM_CARDS_UNLOCKED_AT_ONCE + 1];
        for (int i = 0; i < smStarParticles.length; ++i) {
            smStarParticles[i] = new ParticleSystem2DStars();
        }
        MapChallengeCardSmall.init();
        initializeChallenges();

        setScore(DCMinigolf3D.getScores());

        updateSmallCards();

        SpriteObject button = ResourceManager.getAnimation(92);
        final int BUTTON_HEIGHT = 28;
        String sNavigation = Toolkit.getText(161);
        int textWidth = DCMinigolf3D.smChallengeFontHeavy.stringWidth(sNavigation);
        final int BUTTON_TEXT_OFFSET = 30;
        smBackButton = new MenusButton();
        smBackButton.setGraphics(button);
        smBackButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        smBackButton.setText(sNavigation);
        smBackButton.setEvent(EVENT_BACK);
        // The button is 30 pixels wider than its text and sits 5 pixels in from the left and
        // bottom edges.
        smBackButton.setWidth(textWidth + BUTTON_TEXT_OFFSET);
        smBackButton.setHeight(BUTTON_HEIGHT);
        smBackButton.setTextAlignment(33);
        smBackButton.setButtonAlignment(20);
        smBackButton.setTextYBorder(5);
        smBackButton.setX(5);
        smBackButton.setY(Toolkit.getScreenHeight() - smBackButton.getHeight() - 5);

        makeUnlockTutorialTextBox();
        makeFirstTimeTutorialTextBox();
        changeState(STATE_NORMAL);
    }

    /**
     * Stores the index as given; reset raises only negative values to 0.
     */
    public static void setCurrentLevel(int iCurrentLevel) {
        smCurrentChallenge = iCurrentLevel;
    }

    /**
     * Returns the view to the top and points later auto-scrolls there too.
     */
    public static void resetScrollingOffset() {
        smAutoScrollingTarget = 0;
        smOffsetY = 0;
    }

    /**
     * Limits the offset to [smMinOffset - 50, 50]: with smMinOffset = -1000 the range is -1050 to
     * 50, so 80 becomes 50.
     */
    private static void clipOffset() {
        smOffsetY = Math.min(DRAG_MARGIN, smOffsetY);
        smOffsetY = Math.max(smOffsetY, smMinOffset - DRAG_MARGIN);
    }

    /**
     * Advances one frame. The back button or the hardware back key returns EVENT_BACK at once,
     * which skips the animations, particles and borders for that frame. Otherwise it updates the
     * tutorial boxes, handles a pending upsale, runs the current state's logic, and eases the
     * offset for the auto-scroll states. The result is NO_EVENT unless a state returns early with
     * EVENT_BACK or EVENT_GAME_SELECTED.
     */
    public static int logicUpdate(int timeDifference) {

        int r = NO_EVENT;
        smStateTimer += timeDifference;
        int iRet = smBackButton.update(timeDifference);
        // In the challenge-open state the hardware back key is left to that state's branch, which
        // closes the big card instead of leaving the map.
        if(iRet == EVENT_BACK || (DCMinigolf3D.isBackButtonPressed() && smCurrentScreenState != STATE_CHALLENGE_OPEN)) {
            return EVENT_BACK;
        }
        
        // Captured here so the all-themes tutorial state can react to its button further down.
        int iTETValue = NO_EVENT;
        if (smTutorialTextbox.isActive()) {
            iTETValue = smTutorialTextbox.update(timeDifference);
        }
        if (smFirstTimeTutorialTextbox.isActive()) {
            smFirstTimeTutorialTextbox.update(timeDifference);
        }
        // The lite build waits until no highscore card index is set and at least 500 ms have
        // passed. The full trial opens the screen at once. Otherwise the flag stays set, and the
        // new-score state opens it when it ends.
        if (sm_displayUpsaleScreen) {
            if (Statics.IPHONE_LITE_VERSION) {
                boolean bHasNoAnimation = smNewHighscoreCardIdx <= -1;
                if (bHasNoAnimation) {
                    sm_upsaleScreenDelayTime += timeDifference;
                    if (sm_upsaleScreenDelayTime > UPSALE_DELAY - 1) {
                        MenusWindowsManager.openUpsaleScreen();
                        sm_upsaleScreenDelayTime = 0;
                        sm_displayUpsaleScreen = false;
                    }
                }
            } else if (Toolkit.GetIsTrialVersion()) {
                MenusWindowsManager.openUpsaleScreen();
                sm_upsaleScreenDelayTime = 0;
                sm_displayUpsaleScreen = false;
            }
        }
        // auto scrolling below only runs for the state active when this update started
        int iState = smCurrentScreenState;
        switch (smCurrentScreenState) {

            case STATE_INTRO_SCROLLING_TO_TARGET:
                break;
            case STATE_NORMAL: {
                // damp the scrolling speed in fixed steps of 11 ms
                int totalDeltaTime = _accumulatedDeltaTime + timeDifference;
                // For example, a carry of 7 plus 30 ms gives 3 steps and a carry of 4, so the
                // speed is scaled by 0.9^3, about 0.73.
                int numUpdates = totalDeltaTime / 11;
                _accumulatedDeltaTime = totalDeltaTime % 11;
                for (int i = 0; i < numUpdates; ++i) {
                    sm_pointerSpeed *= 0.9f;
                }
                if (!sm_isDragging) {
                    if (sm_pointerSpeed != 0) {
                        // Speed is in pixels per 11 ms, so speed 20 over 22 ms adds 40.
                        smOffsetY += sm_pointerSpeed * (timeDifference / 11.0f);
                        clipOffset();
                    }
                    // pull the list back inside the scrolling limits
                    float fSpring = 0.1f;
                    if (smOffsetY > 0) {
                        smOffsetY *= 1.0f - fSpring;
                        sm_pointerSpeed = 0;
                    } else if (smOffsetY < smMinOffset) {
                        smOffsetY = smOffsetY * (1.0f - fSpring) + smMinOffset * fSpring;
                        sm_pointerSpeed = 0;
                    }
                } else {
                    sm_draggingTime += timeDifference;
                }
                // The bar fades in ten times faster than it fades out, reaching 2000 after 200 ms
                // of scrolling and taking 2000 ms to vanish.
                if (sm_isDragging || Math.abs(sm_pointerSpeed) > 0.1f) {
                    smScrollBarTimer += timeDifference * 10;
                    smScrollBarTimer = Math.min(smScrollBarTimer, SCROLLBAR_FADE_TIME);
                } else {
                    smScrollBarTimer -= timeDifference;
                    smScrollBarTimer = Math.max(smScrollBarTimer, 0);
                }
                int TOTAL_SIZE = 28;
                if (Statics.IPHONE_LITE_VERSION) {
                    TOTAL_SIZE = 2;
                }
                for (int i = 0; i < TOTAL_SIZE; ++i) {
                    // A card result of 1 opens its challenge, but only if the press moved fewer
                    // than 5 pixels.
                    if (smChallengeSmallCards[i].logicUpdate(timeDifference) == 1 && smDraggedPixels < MAX_DRAG_OFFSET) {
                        // the trial version only opens the first five challenges
                        if (!Toolkit.GetIsTrialVersion() || i <= 4) {
                            smCurrentChallenge = i;
                            changeState(STATE_OPENING_CHALLENGE);
                            smOpeningCardTime = 0;
                            smChallengeBigCard.setup(smCurrentChallenge, smChallenges[smCurrentChallenge], smChallengeSmallCards[i].getCurrentPoints(), Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
                            SoundManager.getInstance().playSound(ResourceIDs.RID_SND_MENUBUTTON);
                            // Returns straight away, so star particles and borders are not updated
                            // on the frame a card opens.
                            return NO_EVENT;
                        }
                        // A blocked tap only sets the upsale flag, and the loop goes on to the
                        // remaining cards.
                        displayUpsale(true);
                    }
                }
                break;
            }
            case STATE_CHALLENGE_OPEN:

                // 0 from the big card starts the game and 1 closes it.
                int returnCode = smChallengeBigCard.logicUpdate(timeDifference);
                if (returnCode == 0) {
                    return EVENT_GAME_SELECTED;
                }
                if (returnCode == 1 || DCMinigolf3D.isBackButtonPressed()) {
                    smOpeningCardTime = 0;

                    changeState(STATE_CLOSING_CHALLENGE);
                }
                break;
            case STATE_OPENING_CHALLENGE:
                smOpeningCardTime += timeDifference;
                // Moves on once 250 ms or more have passed.
                if (smOpeningCardTime > OPENING_CARD_TIME - 1) {
                    changeState(STATE_CHALLENGE_OPEN);
                    smOpeningCardTime = 0;
                }
                break;
            case STATE_CLOSING_CHALLENGE:
                smOpeningCardTime += timeDifference;
                if (smOpeningCardTime > OPENING_CARD_TIME - 1) {
                    changeState(STATE_NORMAL);
                }

                break;
            case STATE_UNLOCKING_ANIMATION: {
                // Each unlocked card's animation runs on the state timer. After 1200 ms the map
                // returns to normal, unless the all-themes tutorial is unseen and all 20 main
                // scores are at least 1, in which case that tutorial opens.
                int iChCount = smUnlockedCardIndices.size();
                if (iChCount > 0) {
                    for (int i = 0; i < iChCount; ++i) {
                        smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(smStateTimer);
                    }
                }
                if (smStateTimer > 1200) {
                    if (smAllThemesDoneTutorialSeen) {
                        changeState(STATE_NORMAL);

                    } else {
                        boolean bAllChallengesPassed = true;
                        for (int i = 0; i < 20; i++) {
                            if (DCMinigolf3D.getScores()[i] < 1) {
                                bAllChallengesPassed = false;
                                break;
                            }
                        }
                        if (bAllChallengesPassed) {
                            smTutorialTextbox.setVisible(true);
                            smTutorialTextbox.setActive(true);
                            smTutorialTextbox.open();
                            changeState(STATE_ALL_THEMES_DONE_TUTORIAL);
                        } else {
                            changeState(STATE_NORMAL);
                        }
                    }
                }
            }
            break;
            case STATE_NEW_SCORE_ANIMATION: {
                // Unlocked cards are held at timer 0 so they wait while the highscore card
                // animates. After 1700 ms the view auto-scrolls to put the first unlocked card 50
                // pixels below the top; with no unlocks the map returns to normal and any pending
                // upsale opens.
                int iChCount = smUnlockedCardIndices.size();
                if (iChCount > 0) {
                    for (int i = 0; i < iChCount; ++i) {
                        smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(0);
                    }
                }
                smChallengeSmallCards[smNewHighscoreCardIdx].setAnimationTimer(smStateTimer);
                if (smStateTimer > 1700) {
                    if (iChCount > 0) {
                        changeState(STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK);
                        smAutoScrollingTarget = -(smChallengeSmallCardsY[smUnlockedCardIndices.elementAt(0)] - 50);

                    } else {


                        changeState(STATE_NORMAL);
                        if (sm_displayUpsaleScreen) {
                            MenusWindowsManager.openUpsaleScreen();
                            sm_displayUpsaleScreen = false;
                        }

                    }
                }
            }
            break;
            case STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK: {
                // Keeps the unlocked cards frozen until the scroll arrives and the unlock
                // animation starts.
                int iChCount = smUnlockedCardIndices.size();
                if (iChCount > 0) {
                    for (int i = 0; i < iChCount; ++i) {
                        smChallengeSmallCards[smUnlockedCardIndices.elementAt(i)].setAnimationTimer(0);
                    }
                }
            }
            break;
            case STATE_FIRST_TIME_TUTORIAL: {
                // Only card 0 reacts here. Tapping it opens that challenge, marks the tutorial as
                // seen, saves, and closes the tutorial box.
                iRet = smChallengeSmallCards[0].logicUpdate(timeDifference);
                if (iRet == 1) {
                    smCurrentChallenge = 0;
                    changeState(STATE_OPENING_CHALLENGE);
                    smOpeningCardTime = 0;
                    smChallengeBigCard.setup(smCurrentChallenge, smChallenges[smCurrentChallenge], smChallengeSmallCards[0].getCurrentPoints(), Toolkit.getScreenWidth() >> 1, Toolkit.getScreenHeight() >> 1);
                    SoundManager.getInstance().playSound(ResourceIDs.RID_SND_MENUBUTTON);
                    smFirstTimeTutorialSeen = true;
                    DCMinigolf3D.saveForIPhone();
                    smFirstTimeTutorialTextbox.close(NO_EVENT);

                    return NO_EVENT;
                }
            }
            break;
            case STATE_ALL_THEMES_DONE_TUTORIAL: {
                if (iTETValue == EVENT_TUTORIAL_BUTTON) {
                    smAllThemesDoneTutorialSeen = true;
                    DCMinigolf3D.saveForIPhone();
                    smTutorialTextbox.close(NO_EVENT);
                    changeState(STATE_NORMAL);

                }
            }
            break;
            default:
                break;
        }
        // Moves 10 % of the way to the target each frame, capped at 0.5 pixels per ms. From -800
        // toward 0 the raw step is 80, but 16 ms caps it at 8, giving -792. Arrival within 0.5
        // pixels leads to the first-time tutorial after the intro, or to the unlock animation
        // after the post-score scroll.
        switch (iState) {
            case STATE_INTRO_SCROLLING_TO_TARGET:
            case STATE_SCROLL_FROM_NEW_SCORE_TO_UNLOCK:

                float SLOWDOWN_FACTOR = 0.9f;
                float GAME_SPEED = 0.5f;
                float dO = smOffsetY;
                float fNewOffset = (SLOWDOWN_FACTOR * smOffsetY + smAutoScrollingTarget * (1 - SLOWDOWN_FACTOR));
                float fDifference = fNewOffset - dO;
                if (fDifference > 0) {
                    fDifference = Math.min(timeDifference * GAME_SPEED, fDifference);
                } else {
                    fDifference = Math.max(-GAME_SPEED * timeDifference, fDifference);
                }
                smOffsetY += fDifference;


                if ((Math.abs(smOffsetY - smAutoScrollingTarget)) <= 0.5f) {
                    if (smCurrentScreenState == STATE_INTRO_SCROLLING_TO_TARGET) {

                        smFirstTimeTutorialTextbox.setVisible(true);
                        smFirstTimeTutorialTextbox.setActive(true);
                        smFirstTimeTutorialTextbox.open();
                        changeState(STATE_FIRST_TIME_TUTORIAL);
                    } else {
                        changeState(STATE_UNLOCKING_ANIMATION);
                    }
                }
                break;

        }
        updateStarParticles(timeDifference);
        updateScrollingBorders(timeDifference);

        return r;
    }

    /**
     * Ignored while the upsale screen is up in the lite or trial build. The shared MenusGroup
     * position vectors are emptied from the end on each key event. In the normal state every card
     * gets the key, then keys 19 and 20 scroll. A press moves 10 pixels and a repeat moves by the
     * repeat count. Either step is halved while overscrolled, so 10 becomes 5, and it sets the
     * speed to 2.5 times the step.
     */
    public static void keyEventOccurred(int aKeyCode, int aEventType) {
        if (Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion()) {
            if (MenusWindowsManager.getUpsaleScreen().isUpsaleScreenOn()) {
                return;
            }
        }

        if (MenusGroup.compPositionX.size() > 0) {
            for (int i = MenusGroup.compPositionX.size() - 1; i >= 0; i--) {
                MenusGroup.compPositionX.removeElementAt(i);
                MenusGroup.compPositionY.removeElementAt(i);
            }
        }


        switch (smCurrentScreenState) {
            case STATE_NORMAL: {
                int y = 0;
                int TOTAL_SIZE = 28;
                if (Statics.IPHONE_LITE_VERSION) {
                    TOTAL_SIZE = 2;
                }
                for (int i = 0; i < TOTAL_SIZE; ++i) {
                    smChallengeSmallCards[i].keyEventOccurred(aKeyCode, aEventType);
                    y = 244;
                }
                // 0: pressed, 2: repeated, 1: released; key 19 is up, 20 is down
                if (aEventType == 0) {
                    sm_isDragging = true;
                    smPointerOldY = y;
                    sm_draggingTime = 0;
                    smDraggedPixels = 0;
                    int dY = 0;
                    if (aKeyCode == 19) {
                        dY += 10;
                    } else if (aKeyCode == 20) {
                        dY -= 10;
                    }
                    if (smOffsetY > 0 || smOffsetY < smMinOffset) {
                        smOffsetY += dY * 0.5f;
                    } else {
                        smOffsetY += dY;
                    }

                    sm_draggingTime = 0;
                    sm_pointerSpeed = dY * 2.5f;
                    smDraggedPixels += Math.abs(dY);

                    clipOffset();
                    smPointerOldY = y;

                } else if (aEventType == 2) {

                    int dY = 0;
                    if (aKeyCode == 19) {
                        dY = MiniGolfBaseActivity.getKeyRepeatedCount();
                    } else if (aKeyCode == 20) {
                        dY = -MiniGolfBaseActivity.getKeyRepeatedCount();
                    }
                    if (smOffsetY > 0 || smOffsetY < smMinOffset) {
                        smOffsetY += dY * 0.5f;
                    } else {
                        smOffsetY += dY;
                    }

                    sm_draggingTime = 0;
                    sm_pointerSpeed = dY * 2.5f;
                    smDraggedPixels += Math.abs(dY);

                    clipOffset();
                    smPointerOldY = y;

                } else if (aEventType == 1) {
                    // Clearing the flag lets logicUpdate's momentum and spring take over.
                    sm_isDragging = false;

                }
            }
            break;
            case STATE_CHALLENGE_OPEN:
                smChallengeBigCard.keyEventOccurred(aKeyCode, aEventType);
                break;
            case STATE_FIRST_TIME_TUTORIAL:
                smChallengeSmallCards[0].keyEventOccurred(aKeyCode, aEventType);

                break;
            case STATE_ALL_THEMES_DONE_TUTORIAL:
                smTutorialTextbox.keyEventOccurred(aKeyCode, aEventType);
                break;
        }
    }

    /**
     * Ignored while the upsale screen is up in the lite or trial build. In the normal state the
     * back button always gets the event, and the cards get it only if the point lies outside the
     * button's box. A press starts a drag, and each drag event moves the list by the change in Y,
     * halved while overscrolled. Dragging from 300 to 320 adds 20, sets the speed to 50 and counts
     * 20 pixels, so the release will no longer open a card.
     */
    public static void pointerEventOccurred(int iX, int y, int aPointerEventType) {

        if (Statics.IPHONE_LITE_VERSION || Toolkit.GetIsTrialVersion()) {
            if (MenusWindowsManager.getUpsaleScreen().isUpsaleScreenOn()) {
                return;
            }
        }
        switch (smCurrentScreenState) {
            case STATE_NORMAL: {
                smBackButton.pointerEvent(iX, y, aPointerEventType);
                int TOTAL_SIZE = 28;
                if (Statics.IPHONE_LITE_VERSION) {
                    TOTAL_SIZE = 2;
                }
                if (iX > smBackButton.getX() && iX < smBackButton.getX() + smBackButton.getWidth()
                        && y > smBackButton.getY() && y < smBackButton.getY() + smBackButton.getHeight()) {
                    // A point strictly inside the back button's box is kept from the cards, so a
                    // press on the button cannot also select a card beneath it.
                    TOTAL_SIZE = 0;
                }
                for (int i = 0; i < TOTAL_SIZE; ++i) {
                    smChallengeSmallCards[i].pointerEventOccurred(iX, y, aPointerEventType);
                }
                // 0: pressed, 2: dragged, 1: released
                if (aPointerEventType == 0) {
                    sm_isDragging = true;
                    smPointerOldY = y;
                    sm_draggingTime = 0;
                    smDraggedPixels = 0;


                } else if (aPointerEventType == 2) {

                    int dY = (y - smPointerOldY);
                    if (smOffsetY > 0 || smOffsetY < smMinOffset) {
                        smOffsetY += dY * 0.5f;
                    } else {
                        smOffsetY += dY;
                    }

                    sm_draggingTime = 0;
                    sm_pointerSpeed = dY * 2.5f;
                    smDraggedPixels += Math.abs(dY);


                    clipOffset();

                    smPointerOldY = y;

                } else if (aPointerEventType == 1) {
                    sm_isDragging = false;

                }

            }
            break;
            case STATE_CHALLENGE_OPEN:
                smChallengeBigCard.pointerEventOccurred(iX, y, aPointerEventType);
                break;
            case STATE_FIRST_TIME_TUTORIAL:
                // The back button and card 0 are the only controls that respond during the
                // first-time tutorial.
                smBackButton.pointerEvent(iX, y, aPointerEventType);
                smChallengeSmallCards[0].pointerEventOccurred(iX, y, aPointerEventType);
                break;
            case STATE_ALL_THEMES_DONE_TUTORIAL:
                smTutorialTextbox.pointerEvent(iX, y, aPointerEventType);
                break;
        }
    }

    /**
     * Keeps each card's X and sets Y to its base plus the offset, which the int cast truncates
     * toward zero, so -10.7 shifts by -10.
     */
    private static void updateSmallCardsPositions() {
        int TOTAL_SIZE = 28;
        if (Statics.IPHONE_LITE_VERSION) {
            TOTAL_SIZE = 2;
        }
        for (int i = 0; i < TOTAL_SIZE; ++i) {
            smChallengeSmallCards[i].setPosition(smChallengeSmallCards[i].getX(), smChallengeSmallCardsY[i] + (int) smOffsetY);
        }
    }

    /**
     * Always 2 loading steps.
     */
    public static int getLoadingCount() {
        return 2;
    }

    public static void load(int loadingIndex) {
    }
   
    /**
     * Builds the all-themes tutorial box, centred on screen. Its height is 37 + 13 plus the text
     * field's height: with a 60-pixel text on a 480 by 320 screen the box is 110 high at X 110, Y
     * 105. Its button raises EVENT_TUTORIAL_BUTTON, which logicUpdate watches for in
     * STATE_ALL_THEMES_DONE_TUTORIAL.
     */
    private static void makeUnlockTutorialTextBox() {
        final int BUTTON_HEIGHT = 37;
        final int BOX_WIDTH = 260;
        final int SCREEN_WIDTH = Toolkit.getScreenWidth();
        final int SCREEN_HEIGHT = Toolkit.getScreenHeight();


        String str = Toolkit.getText(63);
        SpriteObject parentSprite = ResourceManager.getAnimation(77);

        parentSprite.setAnimationFrame(0);
        CollisionBox cbParent = parentSprite.getCollisionBox(0);
        int BOX_OFFSET_Y = cbParent.getHeight();
        MenusTextbox ret = new MenusTextbox();
        ret.setColor(-2);
        ret.setSprite(parentSprite);

        final int TEXT_INDENT = 20;
        int y = BUTTON_HEIGHT + 13;

        MenusTextField mtfHelp = new MenusTextField();
        mtfHelp.setAlignment(17);
        mtfHelp.setX(-TEXT_INDENT);
        // The text field's Y is shifted up by the parent sprite's box height, and the button below
        // is shifted down by the same amount.
        mtfHelp.setY(y - BOX_OFFSET_Y);
        mtfHelp.setWidth(300);
        mtfHelp.setFont(DCMinigolf3D.smLightTextFont);
        mtfHelp.setText(str);
        ret.addComponent(mtfHelp);
        y += mtfHelp.getHeight();

        final int BOX_HEIGHT = y;
        final int BOX_X = -(BOX_WIDTH >> 1) + (SCREEN_WIDTH >> 1);
        final int BOX_Y = -(BOX_HEIGHT >> 1) + (SCREEN_HEIGHT >> 1);
        ret.setX(BOX_X);
        ret.setY(BOX_Y);
        ret.setWidth(BOX_WIDTH);
        ret.setHeight(BOX_HEIGHT);


        MenusButton bButton = new MenusButton();
        bButton.setGraphics(ResourceManager.getAnimation(92));
        bButton.setText(Toolkit.getText(157));
        bButton.setX(TEXT_INDENT + (BOX_WIDTH - TEXT_INDENT) >> 1);
        bButton.setY(ret.getHeight() + BOX_OFFSET_Y);
        bButton.setWidth(100);
        bButton.setHeight(BUTTON_HEIGHT);
        bButton.setTextYBorder(13);
        bButton.setFont(DCMinigolf3D.smChallengeFontHeavy);
        bButton.setButtonAlignment(33);
        bButton.setTextAlignment(33);
        bButton.setEvent(EVENT_TUTORIAL_BUTTON);
        ret.addComponent(bButton);


        smTutorialTextbox = ret;


    }

    /**
     * Places the first-time box at X 250 (320 in the lite build), with its bottom edge 145 pixels
     * above the bottom of the screen.
     */
    private static void makeFirstTimeTutorialTextBox() {
        smFirstTimeTutorialTextbox = new TutorialTextBox(0, Toolkit.getText(96));

        int BUTTON_OFFSEST = 250;
        if (Statics.IPHONE_LITE_VERSION) {
            BUTTON_OFFSEST = 320;
        }

        smFirstTimeTutorialTextbox.setX(BUTTON_OFFSEST);
        smFirstTimeTutorialTextbox.setY(Toolkit.getScreenHeight() - smFirstTimeTutorialTextbox.getHeight() - 145);

    }
    /**
     * Set to ANIMATION_BORDER_FADE_TIME by reset for the intro and new-score entries, and counted
     * down by updateScrollingBorders.
     */
    public static int smAnimationBordersTimer;


    /**
     * Draws 27-pixel black bars at the top and bottom with an alpha that fades with the timer: 250
     * ms gives 0.375.
     */
    private static void drawScrollingBorders(GraphicsGL g) {
        if (smAnimationBordersTimer > 0) {
            float alpha = 0.75f * smAnimationBordersTimer / ANIMATION_BORDER_FADE_TIME;

            final int HEIGHT = 27;
            g.fillRect(0, 0, GLRenderer._width, HEIGHT, 0.0f, 0.0f, 0.0f, alpha);
            g.fillRect(0, GLRenderer._height - HEIGHT, GLRenderer._width, HEIGHT, 0.0f, 0.0f, 0.0f, alpha);
        }
    }

    /**
     * Counts down only in these states, so the bars stay at full strength through the intro, the
     * unlock and new-score animations, their auto-scroll, and the all-themes tutorial.
     */
    private static void updateScrollingBorders(int dt) {
        switch (smCurrentScreenState) {
            case STATE_NORMAL:
            case STATE_OPENING_CHALLENGE:
            case STATE_CLOSING_CHALLENGE:
            case STATE_CHALLENGE_OPEN:
            case STATE_FIRST_TIME_TUTORIAL:
                smAnimationBordersTimer = Math.max(0, smAnimationBordersTimer - dt);
                break;
        }
    }

    /**
     * Starts the first disabled system in the pool at the given point; if all 5 are running, the
     * request is dropped.
     */
    public static void startStarParticles(int x, int y) {
        for (int i = 0; i < smStarParticles.length; ++i) {
            if (smStarParticles[i].getEnabled()) {
                continue;
            }
            smStarParticles[i].setOrigin(x, y, 0);
            smStarParticles[i].reset();
            smStarParticles[i].restartCounters();
            smStarParticles[i].setEnabled(true);
            return;
        }
    }

    /**
     * Resets and disables every system in the pool, whether running or not.
     */
    public static void stopStarParticles() {
        for (int i = 0; i < smStarParticles.length; ++i) {
            smStarParticles[i].reset();
            smStarParticles[i].restartCounters();
            smStarParticles[i].setEnabled(false);

        }
    }

    /**
     * Updates every system in the pool, enabled or not, leaving that distinction to the system
     * itself.
     */
    public static void updateStarParticles(int dt) {
        for (int i = 0; i < smStarParticles.length; ++i) {
            smStarParticles[i].update(dt);
        }
    }

    /**
     * Draws every system in the pool, leaving disabled ones to the system itself.
     */
    public static void drawStarParticles(GraphicsGL g) {
        for (int i = 0; i < smStarParticles.length; ++i) {
            smStarParticles[i].draw(g);

        }
    }
}
