/*
 * Bare holder for a code with integer min and max bounds; it has no methods.
 */
package com.qualerio.vendeur;

public class RemiseArticle {
    String code;
    int min;
    int max;
}
