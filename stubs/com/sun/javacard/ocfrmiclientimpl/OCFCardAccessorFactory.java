/*
 * Stand-in for OCFCardAccessorFactory of Sun's Java Card RMI client framework:
 * the OpenCard card service factory that offers OCFCardAccessor.
 */
package com.sun.javacard.ocfrmiclientimpl;

import java.util.Enumeration;
import java.util.Vector;

import opencard.core.service.CardServiceFactory;
import opencard.core.service.CardType;

public class OCFCardAccessorFactory extends CardServiceFactory {

    protected Enumeration getClasses(CardType type) {
        Vector classes = new Vector(1);
        classes.addElement(OCFCardAccessor.class);
        return classes.elements();
    }
}
