/*
 * Stand-in for the OpenCard Framework's CardType: the kind of card in the
 * reader, which a CardServiceFactory gets to choose its card services.
 */
package opencard.core.service;

public class CardType {
}
