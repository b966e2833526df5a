/*
 * Stand-in for the terminal platform SDK's Mifare Ultralight card.
 */
package com.cloudpos.card;

public class MifareUltralightCard extends Card {
}
