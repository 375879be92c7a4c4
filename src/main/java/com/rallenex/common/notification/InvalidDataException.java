/*
 * Package-private unchecked exception for invalid data that carries only a message.
 */
package com.rallenex.common.notification;

class InvalidDataException extends IllegalArgumentException {
    public InvalidDataException(String msg) {
        super(msg);
    }
}
