/*
 * Stand-in for the terminal platform SDK's card: whatever a reader found.
 */
package com.cloudpos.card;

public abstract class Card {
}
