package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares no members, so it behaves exactly like AppCompatActivity.
 */
public class Check extends AppCompatActivity {
}
