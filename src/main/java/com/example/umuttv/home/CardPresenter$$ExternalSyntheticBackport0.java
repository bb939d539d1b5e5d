/*
 * Declares an empty public final class with no members.
 */
package com.example.umuttv.home;

public final class CardPresenter$$ExternalSyntheticBackport0 {
}
