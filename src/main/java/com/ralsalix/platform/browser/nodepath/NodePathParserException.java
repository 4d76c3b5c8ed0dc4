/*
 * Parse failure that keeps the char offset in the path text where the error was found.
 */
package com.ralsalix.platform.browser.nodepath;

public class NodePathParserException extends Exception {

    private int pos;

    public NodePathParserException(String message, int pos) {
        super(message);
        this.pos = pos;
    }
    
    public int getPos() {
        return pos;
    }
}
