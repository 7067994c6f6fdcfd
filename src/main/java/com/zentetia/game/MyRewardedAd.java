/*
 * Declares an empty class with no fields or methods.
 */
package com.zentetia.game;

public class MyRewardedAd {
}
