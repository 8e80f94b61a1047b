package com.selnevik.quiz.SuperUser;

/**
 * Last class in the Check chain; it adds no members.
 */
public final class CheckScrapeG1000 extends CheckScrape {
}
