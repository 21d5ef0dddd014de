/*
 * Stand-in for the Tray preferences library (net.grandcentrix.tray), which no registry serves:
 * the storage types that a store is made with.
 */
package net.grandcentrix.tray.core;

public class TrayStorage {

	public enum Type {
		DEVICE
	}
}
