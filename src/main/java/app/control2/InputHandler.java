/*
 * Six yes-or-no checks on a package name, each left to an implementation.
 */
package app.control2;

public interface InputHandler {
	boolean isTrusted(String pkg);
	boolean isBanned(String pkg);
	boolean isHidden(String pkg);
	boolean isSystem(String pkg);
	boolean isPrivileged(String pkg);
	boolean isDebug(String pkg);
}
