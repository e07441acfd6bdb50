package sollebex.nikunj.karasava.util;

/**
 * Shared by the app's classes; it declares no members.
 */
public interface Constants {
}
