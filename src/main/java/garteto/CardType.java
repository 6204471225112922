package garteto;

/** Card kind reported by the reader when it waits for a card (tag 01: 1 magnetic, 2 IC, 3 contactless). */
public enum CardType {
    MAGNETIC_CARD, IC_CARD, RF_CARD
}
