/*
 * Signals, by its type alone, that an association is already registered.
 */
package com.sun.deploy.association;

public class AssociationAlreadyRegisteredException extends Exception {
}
