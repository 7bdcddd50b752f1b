/*
 * Stand-in for the OpenCard Framework's CardRequest: what card to wait for.
 * The stand-in's reader always holds its one card, which answers every request.
 */
package opencard.core.service;

public class CardRequest {

    public CardRequest(int waitBehavior, Object terminal, Class cardServiceClass) {
    }
}
