/*
 * Static link layer for a two-device game, sending and receiving through iWrapper. Outgoing
 * packets are built in one shared buffer: a control message is a 4-byte code, high byte first,
 * sometimes followed by a level index, and turn commands go out in batches of four bytes after the
 * batch's first turn number. receivedData parses incoming packets under iWrapper.lock1 into
 * parallel turn and value vectors, which the game then looks up and removes turn by turn.
 * initialize must run before any other call, because every buffer and vector starts out null.
 */
package com.talriro.minigolfcommon.game;

import lanviLix.util.intVector;

public class BluetoothConnection {

    // connection states reported by the platform wrapper
    public final static int BLUETOOTH_STATE_NOT_CONNECTED = 0;
    public final static int BLUETOOTH_STATE_CONNECTING = 1;
    public final static int BLUETOOTH_STATE_CONNECTED_AS_HOST = 2;
    public final static int BLUETOOTH_STATE_CONNECTED_AS_CLIENT = 3;
	/**
	 * Packets built here use at most 8 bytes: two ints, or one int plus four command bytes.
	 */
	private static final int DATA_BUFFER_SIZE = 16;//not more than 16 elements are necessary!
	
	// message codes sent in place of a turn number
	public static final int BLUETOOTH_MESSAGE_START_GAME = -100;
	public static final int BLUETOOTH_MESSAGE_RESTART_RACE = -101;
	public static final int BLUETOOTH_MESSAGE_I_AM_HOST = -102;
	public static final int BLUETOOTH_MESSAGE_LETS_GO = -103;

	public static final int NUMBER_OF_DELAY_TURNS = 7;

	// collect some input points and send them in one bluetooth package
	private static final int DATA_BATCH_SIZE = 4;
	/**
	 * Write position in smDataBuffer; each packet builder resets it to 0 before writing.
	 */
	private static int smBufferIdx = 0;
	
	public static int cheatState = 0;
	
	/**
	 * -1 means no level has been received; a START_GAME packet sets it.
	 */
	private static int mSelectedLevel = -1;
	private static byte[] smDataBuffer;
	private static intVector smLocalCommandsTurn;
	private static intVector smLocalCommandsValue;
	private static intVector smRemoteCommandsTurn;
	private static intVector smRemoteCommandsValue;
	/**
	 * Command bytes waiting for the current batch; the vector is sent and emptied once it holds
	 * four.
	 */
	public static intVector smDataToSend;
	
	public static boolean isConnected() {
		// Relies on the order of the state values: both connected states, 2 and 3, are at or above
		// 2.
		return (iWrapper.getBlueToothConnectionState() >= BluetoothConnection.BLUETOOTH_STATE_CONNECTED_AS_HOST);
	}

	public static int getConnectionState() {
		return iWrapper.getBlueToothConnectionState();
	}
	
	
	/**
	 * Layout: a 4-byte int that holds either a message code or the turn of the first command,
	 * followed by a 4-byte level or by one byte per command. Only min(size, data.length) bytes are
	 * read, and a packet with fewer than 4 of them is dropped.
	 */
	public static void receivedData(byte[] data, int size) {
		// "lock" on the same object used by the platform part so the threads don't work in parallel
		int data_idx = 0;
		if (data == null) {
			return;
		}
		int limit = Math.min(size, data.length);
		if (limit < 4) {
			return;
		}
		
		synchronized (iWrapper.lock1) {

			// first integer is either a message code or the turn
			int turn = Utils.readInt(data, data_idx);
			data_idx += 4;

	        // -100 is BLUETOOTH_MESSAGE_START_GAME; the level is stored only if four more bytes
	        // are present.
	        if (turn == -100) {
                if (limit >= data_idx + 4) {
                    int level = Utils.readInt(data, data_idx);
                    data_idx += 4;
                    mSelectedLevel = level;
                }
	        } else if (turn != -101 && turn != -102 && turn != -103 && turn >= 0) {
				// every following byte is the command for the next turn
				for (int i=data_idx; i<limit; i++) {
		            // The byte at offset i belongs to turn + (i - 4). Example: turn 20 with bytes
		            // at offsets 4 to 7 stores turns 20, 21, 22 and 23; each byte is sign-extended
		            // when widened.
		            smRemoteCommandsTurn.add(turn + i - 4);
		            smRemoteCommandsValue.add(data[i]);
	        	}
			}
    	}
	}
	
	/**
	 * Sends 8 bytes: the START_GAME code and then the level index, which receivedData stores as
	 * the selected level.
	 */
	public static void sendStartGameMessageData( int levelIndex ) {
		// reset
		resetBuffer();
		
		// mark this message as a start game command
		addIntToBuffer(BLUETOOTH_MESSAGE_START_GAME);
		// append the level (track) index to the bluetooth package
		addIntToBuffer(levelIndex);
		
		// send it
		sendBufferData();
		resetBuffer();
	}
	
	public static void sendSimpleMessageData( int message ) {
		// reset
		resetBuffer();
		addIntToBuffer(message);
		
		// send
		sendBufferData();
		resetBuffer();
	}

	
	private static void resetBuffer() {
		smBufferIdx = 0;
	}
	
	/**
	 * Writes the high byte first; the 16-byte buffer holds at most four ints before a reset.
	 */
	private static void addIntToBuffer(int data) {
		smDataBuffer[smBufferIdx  ] = (byte) ((data >> 24) & 0xFF);
		smDataBuffer[smBufferIdx+1] = (byte) ((data >> 16) & 0xFF);
		smDataBuffer[smBufferIdx+2] = (byte) ((data >>  8) & 0xFF);
		smDataBuffer[smBufferIdx+3] = (byte) (data & 0xFF);
		smBufferIdx += 4;
	}

	private static void addByteToBuffer(byte data) {
		smDataBuffer[smBufferIdx] = data;
		smBufferIdx++;
	}
	
	private static void sendBufferData() {
		iWrapper.sendBlueToothData(smDataBuffer, smBufferIdx);
	}
	
    public static void resetSelectedLevel() {
        mSelectedLevel = -1;
    }

    public static int getSelectedLevel(){
        return mSelectedLevel;
    }

	public static void initialize() {
		smDataBuffer = new byte[DATA_BUFFER_SIZE];
		smLocalCommandsTurn = new intVector(20);
		smLocalCommandsValue = new intVector(20);
		smRemoteCommandsTurn = new intVector(20);
		smRemoteCommandsValue = new intVector(20);
		smDataToSend = new intVector(5);
	}
	
	/**
	 * Takes lock1 because receivedData appends to the remote vectors while holding the same lock.
	 */
	public static void reset() {
		synchronized (iWrapper.lock1) {
			resetBuffer();
			smLocalCommandsTurn.removeAllElements();
			smLocalCommandsValue.removeAllElements();
			smRemoteCommandsTurn.removeAllElements();
			smRemoteCommandsValue.removeAllElements();
			smDataToSend.removeAllElements();
    	}
	}

	/**
	 * Does no duplicate check; lookups return the first entry stored for a turn.
	 */
	public static void addLocalCommand(int turn, int value) {
		smLocalCommandsTurn.add(turn);
		smLocalCommandsValue.add(value);
	}
	
	/**
	 * turn is the turn of the newest command, so the header is the batch's first turn. Example: on
	 * the call with turn 11 the header is 11 - 4 + 1 = 8. Turns from earlier calls are ignored,
	 * and each value is cast to byte, so only its low 8 bits are sent.
	 */
	public static void sendCommandToRemoveDevice(int turn, int value) {
		smDataToSend.add(value);

		// batch of four commands -> send
    	if (smDataToSend.size() == DATA_BATCH_SIZE) {
    		// add the first turn of the batch to the buffer
    		resetBuffer();
    		addIntToBuffer(turn - DATA_BATCH_SIZE + 1);

			for (int i = 0; i < DATA_BATCH_SIZE; i++) {
				addByteToBuffer((byte) smDataToSend.elementAt(i));
			}
			sendBufferData();
			
			smDataToSend.removeAllElements();
		}
	}

	/**
	 * Linear search; returns the value of the first entry for the turn, or -1 when there is none.
	 */
	public static int getLocalCommandForTurn(int turn) {
		int size = smLocalCommandsTurn.size();
		for (int i=0; i<size; i++) {
			if (smLocalCommandsTurn.elementAt(i) == turn) {
				return smLocalCommandsValue.elementAt(i);
			}
		}
		return -1;
	}
	
	/**
	 * Holds lock1 so the search does not overlap with receivedData adding entries.
	 */
	public static int getRemoteCommandForTurn(int turn) {
		synchronized (iWrapper.lock1) {
			int size = smRemoteCommandsTurn.size();
			for (int i=0; i<size; i++) {
				if (smRemoteCommandsTurn.elementAt(i) == turn) {
					return smRemoteCommandsValue.elementAt(i);
				}
			}
    	}
		return -1;
	}
	
	/**
	 * Removes only the first match, at the same index in both vectors, so the turn and value lists
	 * stay aligned.
	 */
	public static void removeLocalCommandForTurn(int turn) {
		int size = smLocalCommandsTurn.size();
		for (int i=0; i<size; i++) {
			if (smLocalCommandsTurn.elementAt(i) == turn) {
				smLocalCommandsTurn.removeElementAt(i);
				smLocalCommandsValue.removeElementAt(i);
				return;
			}
		}
	}
	
	public static void removeRemoteCommandForTurn(int turn) {
		synchronized (iWrapper.lock1) {
			int size = smRemoteCommandsTurn.size();
			for (int i=0; i<size; i++) {
				if (smRemoteCommandsTurn.elementAt(i) == turn) {
					smRemoteCommandsTurn.removeElementAt(i);
					smRemoteCommandsValue.removeElementAt(i);
					return;
				}
			}
    	}
	}

	/**
	 * Clears the selected level before the wrapper drops the link; the command vectors are left
	 * for reset to clear.
	 */
	public static void killConnection() {
        resetSelectedLevel();
        iWrapper.killBlueToothConnection();

	}
}
