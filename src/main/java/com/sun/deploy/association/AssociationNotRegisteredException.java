/*
 * Signals, by its type alone, that an association was not registered.
 */
package com.sun.deploy.association;

public class AssociationNotRegisteredException extends Exception {
}
