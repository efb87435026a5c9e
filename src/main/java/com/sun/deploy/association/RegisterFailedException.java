/*
 * A checked exception with no fields, message or cause of its own.
 */
package com.sun.deploy.association;

public class RegisterFailedException extends Exception {
}
