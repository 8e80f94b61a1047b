package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares no members; all behaviour comes from AppCompatActivity.
 */
public final class CheckWeeklyChallenge extends AppCompatActivity {
}
