package com.wellaren.puzzlekids.placeholder;

/**
 * Kept by the coloring screen as a field; it holds nothing yet.
 */
public class PlaceholderTwo {
}
