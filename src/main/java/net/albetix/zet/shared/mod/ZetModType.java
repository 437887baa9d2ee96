/*
 * The three kinds of mod a ZetModIndex entry can name in its type field.
 */
package net.albetix.zet.shared.mod;

public enum ZetModType {

    TRANSLATION, CAMPAIGN, SKIRMISH

}
