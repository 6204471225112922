/*
 * Holds one global on/off switch, on by default.
 */
package garteto;

public final class FeatureFlags
{
    public static boolean enabled = true;
}
