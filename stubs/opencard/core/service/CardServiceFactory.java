/*
 * Stand-in for the OpenCard Framework's CardServiceFactory: names the card
 * service classes it offers for a card type.
 */
package opencard.core.service;

import java.util.Enumeration;

public abstract class CardServiceFactory {

    protected abstract Enumeration getClasses(CardType type);
}
