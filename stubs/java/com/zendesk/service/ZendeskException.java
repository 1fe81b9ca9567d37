/*
 * Stand-in for the Zendesk Support SDK: an exception carrying an ErrorResponse.
 */
package com.zendesk.service;

public class ZendeskException extends Exception {

    public ZendeskException(ErrorResponse errorResponse) {
        super(String.valueOf(errorResponse));
    }
}
