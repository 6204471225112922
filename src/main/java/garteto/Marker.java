/*
 * Declares an empty final class with no fields or methods, only the implicit public no-argument
 * constructor.
 */
package garteto;

public final class Marker
{
}
