/*
 * Checked exception for a node that cannot be found, carrying only a message.
 */
package com.syrizo.common.utils.collection;

public class NodeNotFoundException extends Exception {

    private static final long serialVersionUID = 9054430399916176036L;

    public NodeNotFoundException(String string) {
        super(string);
    }

}
