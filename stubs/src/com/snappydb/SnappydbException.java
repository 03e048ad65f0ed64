// Stand-in for SnappyDB (com.snappydb.SnappydbException): a failed database operation.
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
