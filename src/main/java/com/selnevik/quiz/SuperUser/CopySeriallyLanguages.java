package com.selnevik.quiz.SuperUser;

/**
 * Adds nothing to CopyLanguages; all of its behaviour is inherited.
 */
public final class CopySeriallyLanguages extends CopyLanguages {
}
