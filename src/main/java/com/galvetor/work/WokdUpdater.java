/*
 * Declares an empty class with no fields or methods.
 */
package com.galvetor.work;

public class WokdUpdater {
}
