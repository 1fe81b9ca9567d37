/*
 * Stand-in for the Zendesk Support SDK: the identity requests are sent under.
 */
package zendesk.core;

public interface Identity {
}
