/*
 * Unchecked exception that NotificationIdPool throws for a size or lower limit below 1.
 */
package com.rallenex.common.notification;

public class InvalidSizeException extends IllegalArgumentException {

    public InvalidSizeException(String msg) {
        super(msg);
    }

}
