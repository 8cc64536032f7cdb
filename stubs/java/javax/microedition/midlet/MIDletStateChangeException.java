/*
 * Stand-in for the MIDP exception of the J2AB bridge library.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {

	public MIDletStateChangeException() {
	}
}
