/*
 * Final class with no fields or methods declared.
 */
package com.eltetia.oneshotfree;

public final class Constants {
}
