/*
 * Stand-in for the MIDP record store of the J2AB bridge library: only the application name the
 * host Activity sets is used.
 */
package javax.microedition.rms;

public class RecordStore {

	private static String applicationName;

	public static void setApplicationName(String name) {
		applicationName = name;
	}
}
