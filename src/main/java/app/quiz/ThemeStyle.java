/*
 * Declares two theme style constants, Light and Original.
 */
package app.quiz;

public enum ThemeStyle {
    Light,
    Original
}
