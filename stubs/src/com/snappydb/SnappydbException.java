// Stand-in for SnappyDB's com.snappydb.SnappydbException.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }
}
