package com.selnevik.quiz.SuperUser;

/**
 * Adds nothing to Check; all of its behaviour is inherited.
 */
public class CheckScrape extends Check {
}
