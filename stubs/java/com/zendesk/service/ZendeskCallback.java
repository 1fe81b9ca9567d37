/*
 * Stand-in for the Zendesk Support SDK: the callback every provider call answers.
 */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
