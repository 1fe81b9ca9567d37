/*
 * Stand-in for the Zendesk Support SDK: the error a ZendeskCallback is given. The in-memory
 * support service stand-in never fails, so nothing creates one.
 */
package com.zendesk.service;

public interface ErrorResponse {
}
