/*
 * Stand-in for the OpenCard Framework's CardService: a service on the card
 * that SmartCard.getCardService created, talking to that card.
 */
package opencard.core.service;

public abstract class CardService {

    SmartCard card;

    /** Sends a command APDU to the card; answers its data followed by the status word. */
    protected byte[] transmit(byte[] command) {
        return card.transmit(command);
    }
}
