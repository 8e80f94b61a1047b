/*
 * Adds nothing to FileProvider; it only gives the provider its own class name.
 */
package com.selnevik.quiz.Helpers;

import androidx.core.content.FileProvider;

public final class MyFileProvider extends FileProvider {
}
