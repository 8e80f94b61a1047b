package com.selnevik.quiz.SuperUser;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Left open for subclassing; it declares no members of its own.
 */
public class CopyLanguages extends AppCompatActivity {
}
