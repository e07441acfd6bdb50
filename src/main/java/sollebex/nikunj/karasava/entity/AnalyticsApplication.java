/*
 * Application subclass with no members, so it keeps the default behaviour.
 */
package sollebex.nikunj.karasava.entity;

import android.app.Application;

public class AnalyticsApplication extends Application {
}
