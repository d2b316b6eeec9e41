/*
 * Declares an empty class that has no members.
 */
package com.talrano.smartsales;

public class DbAdapter {
}
