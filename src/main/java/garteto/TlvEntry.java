/*
 * Mutable holder for two type characters, a value length, a value and a tag.
 */
package garteto;

public final class TlvEntry {
    public char typeHigh;
    public char typeLow;
    public int valueLength;
    public String value;
    public int tag;
}
