/*
 * Runs turn order for a multiplayer round: each player gets a PlayerState holding a character, a
 * type, a hit count and a done flag. Call startGame before the first nextTurn. Each later nextTurn
 * charges one hit to the player who just played, then passes the turn to the next player who is
 * not done.
 */
package com.talriro.minigolfcommon.game;

public class VersusMode {
    public int mCurrentTurn;
    public int mPlayerPlaying;
    public PlayerState[] mPlayers;
    private int mNumberOfPlayers;

    public VersusMode(int numPlayers) {
        mNumberOfPlayers = numPlayers;
        mPlayers = new PlayerState[mNumberOfPlayers];
        for (int s = 0; s < mNumberOfPlayers; s++) {
            mPlayers[s] = new PlayerState();
        }
    }

    public void setPlayer(int idx, int character, int type) {
        mPlayers[idx].mPlayerCharacter = character;
        mPlayers[idx].mPlayerType = type;
    }

    public PlayerState getPlayer(int idx) {
        return mPlayers[idx];
    }

    public void startGame() {
        mCurrentTurn = 0;
        mPlayerPlaying = -1;
    }

    public boolean allPlayersDone() {
        for (int s = 0; s < mNumberOfPlayers; s++) {
            if (mPlayers[s].isDone == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false once every player is done. Otherwise the loop ends because at least one player
     * is not done. Example with 3 players where player 1 is done and player 0 is playing: player
     * 0's hits go up by one, 1 is skipped, and 2 plays. After startGame, -1 means no hit is
     * charged.
     */
    public boolean nextTurn() {
        if (allPlayersDone()) {
            return false;
        }
        if (mPlayerPlaying >= 0) {
            mPlayers[mPlayerPlaying].mNumberOfHits++;
        }
        do {
            mPlayerPlaying++;
            if (mPlayerPlaying == mNumberOfPlayers) {
                mPlayerPlaying = 0;
            }
        } while (mPlayers[mPlayerPlaying].isDone);
        return true;
    }

}
