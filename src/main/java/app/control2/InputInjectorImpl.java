/*
 * Answers every InputHandler check with false for any package name, null included, reading no
 * state and never throwing.
 */
package app.control2;

public class InputInjectorImpl implements InputHandler {
	@Override
	public boolean isTrusted(String packageName) {
		return false;
	}

	@Override
	public boolean isBanned(String packageName) {
		return false;
	}

	@Override
	public boolean isHidden(String packageName) {
		return false;
	}

	@Override
	public boolean isSystem(String packageName) {
		return false;
	}

	@Override
	public boolean isPrivileged(String packageName) {
		return false;
	}

	@Override
	public boolean isDebug(String packageName) {
		return false;
	}
}
