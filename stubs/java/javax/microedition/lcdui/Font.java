/*
 * Stand-in for the MIDP Font class of the J2AB bridge library; the game names it only as a type.
 */
package javax.microedition.lcdui;

public class Font {
}
