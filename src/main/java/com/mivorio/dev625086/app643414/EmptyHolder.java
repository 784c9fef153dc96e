/*
 * Declares a final class with no fields or methods.
 */
package com.mivorio.dev625086.app643414;

public final class EmptyHolder {
}
