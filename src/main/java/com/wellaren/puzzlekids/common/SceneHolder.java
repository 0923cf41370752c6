package com.wellaren.puzzlekids.common;

/**
 * Kept by the scene designer as a field; it holds nothing yet.
 */
public class SceneHolder {
}
