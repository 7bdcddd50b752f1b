/*
 * Stand-in for the OpenCard Framework's CardTerminalException: a card reader failed.
 */
package opencard.core.terminal;

public class CardTerminalException extends Exception {
}
