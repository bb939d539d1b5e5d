/*
 * Pairs a card list with a mutable selected index.
 */
package com.example.umuttv.home

data class HeroCarouselItem(val items: List<UmutCardItem>, var selectedIndex: Int = 0) {
    /**
     * Clamps the index, so 5 with three items gives item 2; an empty list gives null.
     */
    fun selected(): UmutCardItem? = items.getOrNull(selectedIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0)))
}
